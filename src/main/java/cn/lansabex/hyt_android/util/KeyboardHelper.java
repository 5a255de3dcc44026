/*
 * Detects the soft keyboard opening and closing by comparing the height of the window's visible
 * frame on each global layout pass, and offers static helpers that show or hide the keyboard for a
 * view. attachKeyboardListener creates a helper that registers its layout listener on the
 * activity's decor view, then sets the listener that receives the height changes.
 */
package cn.lansabex.hyt_android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
    private OnKeyboardChangeListener listener;
    private View decorView;
    /**
     * The last accepted visible-frame height; 0 means no layout pass has been seen yet.
     */
    int previousHeight;

    public KeyboardHelper(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();
                System.out.println(""+currentHeight);
                // The first pass only records a baseline and reports nothing.
                if(previousHeight == 0){
                    previousHeight = currentHeight;
                    return;
                }
                if(previousHeight == currentHeight){
                    return;
                }else if(previousHeight - currentHeight > 200){
                    if(listener != null){
                        listener.keyboardShow(previousHeight - currentHeight);
                    }
                    previousHeight = currentHeight;
                }else if(currentHeight - previousHeight > 200){
                    if(listener != null){
                        listener.keyboardHide(currentHeight - previousHeight);
                    }
                    previousHeight = currentHeight;
                }
            }
        });
    }
    public interface OnKeyboardChangeListener {
        void keyboardHide(int height);//隐藏键盘
        void keyboardShow(int height);//显示键盘
    }
    /**
     * Hides the keyboard only when the input method manager reports active, but clears the view's
     * focus either way.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view == null) {return;}
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }
    /**
     * The view takes focus before the forced show request so that input goes to it.
     */
    public static void showKeyboard(Context context, View view) {
        if (view == null) {return;}
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        //强制显示软键盘
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * The helper is not returned, so the listener is the only way to observe keyboard changes.
     */
    public static void attachKeyboardListener(Activity activity, OnKeyboardChangeListener listener){
        KeyboardHelper helper = new KeyboardHelper(activity);
        helper.setOnSoftKeyBoardChangeListener(listener);
    }
    private void setOnSoftKeyBoardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

}
