/*
 * Fits text into a fixed number of lines by cutting it with an ellipsis once the view's width is
 * known. The reserved width comes from a styled attribute or defaults to 80 dp. setAutoText waits
 * for the next layout pass before it measures and sets the shortened text.
 */
package cn.lansabex.hyt_android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import cn.lansabex.hyt_android.R;

/**
 * ********************************************************************
 * * 类描述:  根据TextView可显示位置对文字自动处理
 * **********************************************************************
 */
public class MyTextView extends AppCompatTextView {

    //预留宽度
    private int reservedWidth = 80;
    /**
     * Number of lines the text may fill; the allowed text width is this many times the inner
     * width, minus the reserved width.
     */
    private int lineCount = 2;

    /**
     * This constructor skips the dp conversion, so the reserved width stays at 80 pixels.
     */
    public MyTextView(@NonNull Context context) {
        super(context);
    }

    public MyTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //获取自定义的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        // Index 0 of the MyTextView styleable, read as a pixel dimension, or 0 when absent.
        int width = (int) typedArray.getDimension(0, 0);
        typedArray.recycle();
        if (width > 0) {
            //px
            reservedWidth = width;
        } else {
            //dp
            reservedWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, reservedWidth, context.getResources().getDisplayMetrics());
        }

    }

    public void setAutoText(CharSequence charSequence) {
        // Empty or null text returns at once and leaves the current text in place.
        if (TextUtils.isEmpty(charSequence)) return;
        // The width is known only after layout. The listener removes itself after setting the text,
        // so it runs once per call and its setText starts no further passes.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A 500 px view with 20 px padding on each side and 160 px reserved gives 2 × 460
                // − 160 = 760 px of text before the end is cut.
                int textWidth = lineCount * (getWidth() - getPaddingLeft() - getPaddingRight()) - reservedWidth;
                TextPaint textPaint = getPaint();

                textPaint.setTextSize(getTextSize());

                CharSequence ellipsize = TextUtils.ellipsize(charSequence, textPaint, textWidth, TextUtils.TruncateAt.END);
                setText(ellipsize);

            }
        });
    }
}
