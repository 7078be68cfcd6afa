/*
 * On each broadcast, asks the server for the unread news count and routes it. The request goes
 * through the alerts Model.checkForUnreadNews, and the listener from handleOnReceive parses the
 * reply. If MainActivity or MessagesThreadActivity reports through its static sIsActivityRunning
 * flag that it is running, it is restarted with the count as an extra. Otherwise a notification is
 * posted when the count is non-zero. Failures go to onFailure.
 */
package com.telrivik.android.app.alerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertReceiver extends BroadcastReceiver implements OnDataFailureListener {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Model.with(context).checkForUnreadNews(handleOnReceive(context),this);
    }

    /**
     * A failed check ends here with nothing shown or started.
     */
    @Override
    public void onFailure(final com.telrivik.android.utils.api.Error error) {

    }

    private OnDataReceivedListener<String> handleOnReceive(final Context context) {
        return new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    // getInt throws JSONException when unread_news is missing or not numeric; the
                    // catch below only logs it, so nothing is shown.
                    final int unread_news = jsonObject.getInt("unread_news");
                    // MainActivity is checked first, so when both flags are set only MainActivity
                    // receives the count.
                    if (MainActivity.sIsActivityRunning) {
                        Intent it = new Intent(context, MainActivity.class);
                        // NEW_TASK is required because a receiver's context is not an activity;
                        // SINGLE_TOP lets an instance already on top take the intent through
                        // onNewIntent instead of stacking a new copy.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra("unread_news", unread_news);
                        context.startActivity(it);
                    } else if (MessagesThreadActivity.sIsActivityRunning) {
                        Intent it = new Intent(context, MessagesThreadActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        it.putExtra("unread_news", unread_news);
                        context.startActivity(it);
                    } else {
                        // A count of 0 posts nothing and leaves any earlier notification as it is.
                        if (unread_news != 0) {
                            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(context)
                                            .setSmallIcon(R.drawable.ic_launcher)
                                            .setContentTitle(context.getString(R.string.app_name))
                                            .setContentText(context.getString(R.string.notify_new_alert, unread_news))
                                            .setOnlyAlertOnce(true)
                                            .setAutoCancel(true)
                                            .setSound(soundUri);

                            // The notification opens MainActivity with KEY_IS_FROM_NOTY set to
                            // true; the unread count itself is not passed in this intent.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("KEY_IS_FROM_NOTY", true);

                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                            // refreshes its extras each time.
                            PendingIntent resultPendingIntent =
                                    PendingIntent.getActivity(
                                            context,
                                            0,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT
                                    );
                            mBuilder.setContentIntent(resultPendingIntent);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) context
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                            // Notification id 0 replaces any earlier alert from this receiver, so
                            // at most one is shown; setOnlyAlertOnce keeps a replacement from
                            // sounding again while the old one is still visible.
                            mNotificationManager.notify(0, mBuilder.build());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
