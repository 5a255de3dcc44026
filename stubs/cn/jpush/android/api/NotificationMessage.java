// Stand-in for the JPush Android SDK's notification message, as handed to JPushMessageReceiver.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** The extras as one JSON object text. */
    public String notificationExtras;
}
