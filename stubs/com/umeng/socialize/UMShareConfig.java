// Stand-in for the Umeng share SDK's options.
package com.umeng.socialize;

public class UMShareConfig {

    /**
     * Ignored here; the SDK keeps it for getPlatformInfo.
     */
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
