// Stand-in for the Umeng share SDK's share request. It answers as a phone without the platform's app
// (onError, "没有安装应用"), unless a run sets another outcome with setAnswerForTest.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public static final int ANSWER_NOT_INSTALLED = 0;
    public static final int ANSWER_SUCCESS = 1;
    public static final int ANSWER_CANCEL = 2;

    private static int answer = ANSWER_NOT_INSTALLED;

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    /** How the next shares end: ANSWER_NOT_INSTALLED (the start), ANSWER_SUCCESS or ANSWER_CANCEL. */
    public static void setAnswerForTest(int outcome) {
        answer = outcome;
    }

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The link card is dropped here, so its URL, title and thumbnail reach no platform; in the SDK
     * this is the content that gets shared.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        callback.onStart(platform);
        if (answer == ANSWER_SUCCESS) {
            callback.onResult(platform);
        } else if (answer == ANSWER_CANCEL) {
            callback.onCancel(platform);
        } else {
            callback.onError(platform, new Throwable(UMShareAPI.ERROR_NOT_INSTALLED));
        }
    }
}
