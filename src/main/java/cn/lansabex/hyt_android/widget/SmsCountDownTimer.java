/*
 * Drives a resend button for an SMS code. On each tick of the countdown, the text view is disabled
 * and shows the seconds left. When the time runs out, it is re-enabled with a resend label. The
 * caller starts it through CountDownTimer's start.
 */
package cn.lansabex.hyt_android.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * ********************************************************************
 * * 类描述:短信验证码倒计时
 * **********************************************************************
 */
public class SmsCountDownTimer extends CountDownTimer {
    private TextView textView;
    private boolean counting = false;
private Context context;
    /**
     * @param textView  回调的View
     * @param counting  默认是否开启倒计时
     * @param millisInFuture    总时长
     * @param countDownInterval 间距时长
     */
    public SmsCountDownTimer(Context mContext,TextView textView, boolean counting, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.counting = counting;
        context = mContext;
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText("重发验证码");
        counting = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Integer division drops the remainder, so 59800 ms shows as 59 seconds.
        textView.setText(millisUntilFinished / 1000 + "秒后重发");
        counting = true;
    }
}
