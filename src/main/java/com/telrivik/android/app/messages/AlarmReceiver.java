package com.telrivik.android.app.messages;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls for unread messages while a user is logged in, and either hands the count to a running
 * screen or posts a system notification.
 */
public class AlarmReceiver extends BroadcastReceiver implements OnDataFailureListener {

    /**
     * User.logout cancels the alarm with this request code.
     */
    public static final int REQUEST_CODE = 666666;
    private static final long INTERVAL = 60 * 1000;
    private static final int NOTIFICATION_ID = 666666;

    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, INTERVAL, getPendingIntent(context));
    }

    public static void cancel(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    private static PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, AlarmReceiver.class), 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        Model.with(appContext).checkForUnreadMessages(handleOnReceive(appContext), this);
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {

    }

    private OnDataReceivedListener<String> handleOnReceive(final Context context) {
        return new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    final int unread_messages = new JSONObject(data).getInt("unread_messages");
                    // A running screen gets the count through onNewIntent (drawer badge, list or
                    // thread refresh); MainActivity wins when both flags are set.
                    if (MainActivity.sIsActivityRunning) {
                        Intent it = new Intent(context, MainActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra("unread_messages", unread_messages);
                        context.startActivity(it);
                    } else if (MessagesThreadActivity.sIsActivityRunning) {
                        Intent it = new Intent(context, MessagesThreadActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra("unread_messages", unread_messages);
                        context.startActivity(it);
                    } else if (unread_messages != 0) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(context.getString(R.string.notify_new_message, unread_messages))
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                        // Opens the Messages screen of MainActivity.
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra(MainActivity.KEY_IS_FROM_NOTIFY, true);
                        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
