/*
 * Receives JPush callbacks and turns notification events into app navigation. When a notification
 * arrives, it rebroadcasts the parsed extras inside the app and then posts its own notification.
 * When a notification is opened, it starts an activity directly. Both paths go through
 * handleNotification, which parses the extras into a PushPayload, checks for a stored login token,
 * and picks the login, sheet or message screen. Several callbacks store their context in
 * lastContext; the rest log or defer to the base class.
 */
package cn.lansabex.hyt_android.receive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import cn.lansabex.hyt_android.R;
import cn.lansabex.hyt_android.ui.login.LoginActivity;
import cn.lansabex.hyt_android.ui.me.NotifyMessageActivity;
import cn.lansabex.hyt_android.ui.work.SheetDataActivity;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.apkfuns.logutils.LogUtils;

import io.paperdb.Paper;

/**
 * 自定义一个 Receiver 类继承 JPushMessageReceiver，并重写需要用到的方法。
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
    /**
     * Context from the most recent register, connect, mobile-number, arrival or open callback;
     * each of those overwrites it.
     */
    Context lastContext;

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);


        // Logs the whole custom message as JSON; nothing else is done with it.
        LogUtils.e("eeeee", new Gson().toJson(customMessage));
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);

        LogUtils.e("eeeee", "444444");
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        lastContext = context;

        LogUtils.e("eeeee", "33333");
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);

        lastContext = context;

        // open is true, so the chosen screen is started at once instead of posting a notification.
        handleNotification(context, notificationMessage, true);


    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        super.onMultiActionClicked(context, intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        lastContext = context;

        LogUtils.e("eeeee11111");
        // Broadcast with this action string, carrying the extras parsed into a PushPayload under
        // "data" as a Serializable; if the extras string is null, Gson returns null and the extra
        // is null.
        Intent i = new Intent("cn.lansabex.hyt.push");
        i.putExtra("data", new Gson().fromJson(notificationMessage.notificationExtras, PushPayload.class));
        context.sendBroadcast(i);

        // Posts this app's own notification on arrival. Opening the message starts the screen the
        // notification leads to.
        handleNotification(context, notificationMessage, false);

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);

    }

    @Override
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return super.getNotification(context, notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        super.onRegister(context, s);
        lastContext = context;
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
        lastContext = context;

        // Registration id is read only to log it together with the connection state.
        String registrationId = JPushInterface.getRegistrationID(context);

        LogUtils.e("eeeee" + connected + "::" + registrationId);
    }


    /**
     * Description: 发送Notification
     *
     * @param title       标题
     * @param message     内容
     * @param requestCode 通知 id
     * @param intent      意图
     */
    private void showNotification(Context ctx, String message, String title, int requestCode, Intent intent) {
        // Android 8.0 and later need a channel before notifying; the channel with id "2" is
        // created on every call, and creating an existing channel does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("2", "通知", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            //创建 Notification
            Notification.Builder mNotification = new Notification.Builder(ctx,"2");
            mNotification.setContentText(message);
            mNotification.setContentTitle(title);
            mNotification.setChannelId("2");
            mNotification.setShowWhen(true);
            mNotification.setWhen(System.currentTimeMillis());
            // The request code comes from the current time cast to int, so separate notifications
            // get distinct PendingIntents and FLAG_UPDATE_CURRENT does not overwrite an earlier
            // one's extras such as "extra_id".
            mNotification.setContentIntent(PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            mNotification.setLargeIcon(Icon.createWithResource(ctx, R.mipmap.ic_launcher));
            mNotification.setSmallIcon(Icon.createWithResource(ctx, R.mipmap.ic_launcher));
            mNotification.setChronometerCountDown(true);
            mNotification.setOngoing(false);
            mNotification.setAutoCancel(true);
            mNotification.setWhen(System.currentTimeMillis());
            // requestCode is the JPush notification id, so a second post with the same id replaces
            // the first rather than adding one.
            mNotificationManager.notify(requestCode, mNotification.build());
        }else {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Pre-8.0 path builds the same tap action and icons without a channel, again with a
            // time-based PendingIntent request code.
            NotificationCompat.Builder builer = new NotificationCompat.Builder(ctx);
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builer.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher));
            builer.setSmallIcon(R.mipmap.ic_launcher);
            builer.setContentIntent(contentIntent);
            builer.setContentTitle(title);
            builer.setContentText(message);
            builer.setAutoCancel(true);
            notificationManager.notify(requestCode, builer.build());
        }
    }


    private boolean isLoggedIn(Context context) {
        // Logged in means the default Paper book holds a non-empty "token"; a missing key reads as
        // null and counts as logged out.
        String token = Paper.book().read("token");
        return !TextUtils.isEmpty(token);
    }

    private void handleNotification(Context ctx, NotificationMessage notificationMessage, boolean open) {

        // Null when the extras are null. Because PushPayload's type defaults to "1", extras such
        // as {"worksId":"7"} with no type still lead to the sheet screen with id "7".
        PushPayload pushPayload = new Gson().fromJson(notificationMessage.notificationExtras, PushPayload.class);
        LogUtils.e("tester-----jpush" + notificationMessage.notificationExtras);
        if (isLoggedIn(ctx)) {
            String typ = pushPayload == null ? null : pushPayload.getType();
            // Both values are null when there is no payload, which then falls to the else branch
            // below.
            String worksId = pushPayload == null ? null : pushPayload.getWorksId();

            // Type "1" opens SheetDataActivity with worksId as "extra_id". Any other type, or no
            // payload, opens NotifyMessageActivity without an id.
            if ("1".equals(typ)) {
                Intent intent = new Intent();
                intent.setClass(ctx, SheetDataActivity.class);
                intent.putExtra("extra_id", worksId);
                // NEW_TASK is required because the context here belongs to a receiver, not an
                // activity; CLEAR_TOP brings an existing instance forward by removing activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_ACTIVITY_NEW_TASK);
                // open separates a tapped notification from an arrival; an arrival only posts a
                // notification whose tap starts this intent.
                if (open) ctx.startActivity(intent);
                else showNotification(ctx, notificationMessage.notificationContent, notificationMessage.notificationTitle, notificationMessage.notificationId, intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(ctx, NotifyMessageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        |Intent.FLAG_ACTIVITY_NEW_TASK);
                if (open) ctx.startActivity(intent);
                else showNotification(ctx, notificationMessage.notificationContent, notificationMessage.notificationTitle, notificationMessage.notificationId, intent);
            }
        } else {
            // Without a token, every notification leads to the login screen, whatever the payload
            // says.
            Intent intent = new Intent();
            intent.setClass(ctx, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    |Intent.FLAG_ACTIVITY_NEW_TASK);
            if (open) ctx.startActivity(intent);
            else showNotification(ctx, notificationMessage.notificationContent, notificationMessage.notificationTitle, notificationMessage.notificationId, intent);
        }

    }
}
