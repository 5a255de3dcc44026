// Stand-in for the JPush Android SDK's message receiver, which apps subclass. No push service runs here:
// a run hands a message over with an intent from newNotificationIntent or newCustomMessageIntent.
package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** A NotificationMessage or a CustomMessage. */
    public static final String EXTRA_MESSAGE = "message";
    /** For a NotificationMessage: EVENT_ARRIVED (the default), EVENT_OPENED or EVENT_DISMISSED. */
    public static final String EXTRA_EVENT = "event";
    public static final String EVENT_ARRIVED = "arrived";
    public static final String EVENT_OPENED = "opened";
    public static final String EVENT_DISMISSED = "dismissed";

    /** The intent the SDK would deliver when a notification arrives, is opened or is dismissed. */
    public static Intent newNotificationIntent(Context context, NotificationMessage message, String event) {
        return newIntent(context, message).putExtra(EXTRA_EVENT, event);
    }

    /** The intent the SDK would deliver when a custom message arrives. */
    public static Intent newCustomMessageIntent(Context context, CustomMessage message) {
        return newIntent(context, message);
    }

    private static Intent newIntent(Context context, Serializable message) {
        return new Intent(ACTION_RECEIVE_MESSAGE)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message);
    }

    /**
     * Only onMessage and the three notification callbacks are ever called here. The SDK also calls
     * onRegister, onConnected, onCommandResult and the tag, alias and mobile number callbacks as
     * its service answers; in this stub nothing calls them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) return;
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof CustomMessage) {
            onMessage(context, (CustomMessage) message);
        } else if (message instanceof NotificationMessage) {
            NotificationMessage notification = (NotificationMessage) message;
            String event = intent.getStringExtra(EXTRA_EVENT);
            if (EVENT_OPENED.equals(event)) {
                onNotifyMessageOpened(context, notification);
            } else if (EVENT_DISMISSED.equals(event)) {
                onNotifyMessageDismiss(context, notification);
            } else {
                onNotifyMessageArrived(context, notification);
            }
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    /** null: no notification of the SDK's own is built. */
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return null;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean connected) {
    }
}
