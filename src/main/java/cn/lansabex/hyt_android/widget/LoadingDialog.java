/*
 * Builds a loading dialog from a layout holding an image and a tip text. The Builder collects the
 * message and cancel flags. build then inflates the layout, fills or hides the tip, loads the
 * loading image through Glide, and applies the flags to a dialog created with the app's dialog
 * style. Nothing is shown here; the caller shows the returned dialog.
 */
package cn.lansabex.hyt_android.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.lansabex.hyt_android.R;

/**
 * ********************************************************************
 * * 类描述:加载动画Loading窗
 * **********************************************************************
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeSytle) {
        super(context, themeSytle);
    }

    /**
     * By default the tip appears whenever a message is set, and the dialog can't be dismissed with
     * back or by touching outside.
     */
    public static class Builder {
        private Context context;
        private String message;
        private boolean showTip = true;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean arg) {
            this.cancelable = arg;
            return this;
        }
        public Builder setShowTip(boolean showTip) {
            this.showTip = showTip;
            return this;
        }
        public Builder setCanceledOnTouchOutside(boolean arg) {
            this.canceledOnTouchOutside = arg;
            return this;
        }

        /**
         * Each call inflates a new layout and makes a new dialog, so one builder can produce
         * several dialogs. Setters called after a build affect only later builds.
         */
        public LoadingDialog build() {
            // Inflated without a parent, so the root's layout params are not resolved against a
            // container; setContentView attaches the view afterwards.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            LoadingDialog dialog = new LoadingDialog(context, R.style.MyDialogStyle);
            //控件
            ImageView mLoadingImageView = layout.findViewById(R.id.loadingImageView);
            TextView mTipTextView = layout.findViewById(R.id.tipTextView);
            //视图: the tip shows the message when showTip is on and there is one
            if (showTip && !TextUtils.isEmpty(message)) {
                mTipTextView.setText(message);
            } else {
                mTipTextView.setVisibility(View.GONE);
            }
            //显示的内容
            Glide.with(context).load(R.mipmap.oa_loading_111).into(mLoadingImageView);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);


            return dialog;
        }
    }
}
