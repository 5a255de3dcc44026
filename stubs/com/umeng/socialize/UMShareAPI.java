// Stand-in for the Umeng share SDK's sign-in entry point. It answers as a phone without the platform's app
// (onError, "没有安装应用"), unless a run sets the signed-in user with setPlatformInfoForTest.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** The error text when the platform's app is not installed. */
    public static final String ERROR_NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";
    /** The action passed to UMAuthListener for getPlatformInfo. */
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> platformInfo;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * The profile the next sign-ins answer with (keys uid, name, gender, iconurl); null (the start)
     * answers as a phone without the platform's app.
     */
    public static void setPlatformInfoForTest(Map<String, String> info) {
        platformInfo = info;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    /**
     * Empty here; in the Umeng SDK, calling this from the activity hands the platform app's
     * sign-in or share result back to the waiting listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (platformInfo == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable(ERROR_NOT_INSTALLED));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(platformInfo));
        }
    }
}
