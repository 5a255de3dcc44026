// Stand-in for the JPush Android SDK's custom (in-app, not shown) message, as handed to JPushMessageReceiver.
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
    public String message;
    /** The extras as one JSON object text. */
    public String extra;
}
