/*
 * Centres a left or right compound drawable together with its text by shifting the canvas before
 * the normal TextView drawing. On each draw it measures the combined width of text, icon and
 * padding. It also sets the gravity to the matching side, so the shifted content starts from that
 * edge.
 */
package cn.lansabex.hyt_android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * ********************************************************************
 * * 类描述: 让 drawableLeft 或者 drawableRight 与文字一起居中显示
 * **********************************************************************
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // getCompoundDrawables returns left, top, right and bottom in that order, so index 0 is
        // the left icon and index 2 the right one.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText()
                        .toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Shifts by half the unused width. For a 300 px view with 100 px of text, a 40 px
                // icon and 10 px padding, the body is 150 px and the shift is 75 px.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
                setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
            Drawable drawableRight = drawables[2];
            if (drawableRight != null) {
                float textWidth = getPaint().measureText(getText()
                        .toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = 0;
                drawableWidth = drawableRight.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                //右侧留出内容以外的宽度作为padding
                setPadding(0,0, (int) (getWidth()-bodyWidth),0);
                // The right padding confines the right-aligned content to the first bodyWidth
                // pixels from the left, and this translation then moves it to the middle.
                canvas.translate((getWidth() - bodyWidth) / 2 , 0);
                setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            }
        }
        // Drawn after the translation, so text and icons land at the shifted position.
        super.onDraw(canvas);
    }

}
