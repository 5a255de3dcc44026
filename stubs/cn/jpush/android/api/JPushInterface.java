// Stand-in for the JPush Android SDK's entry point. The push service can't be reached here, so the
// device never registers: there is no registration id ("").
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
