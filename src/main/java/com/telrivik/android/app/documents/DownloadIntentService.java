/*
 * Downloads one document per intent and reports progress through a notification keyed by the
 * document id. onHandleIntent copies the URL, target path, title and id from the extras into
 * fields. downloadDocument then posts an in-progress notification and hands the URL and path to
 * Model with success and failure listeners. On success the notification is replaced by a "done"
 * one that opens the saved file with a MIME type guessed from the URL extension; on failure it is
 * replaced by an error notification. Every notification reads the shared fields, so they must be
 * filled before downloadDocument runs.
 */
package com.telrivik.android.app.documents;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.io.File;

public class DownloadIntentService extends IntentService {

    /**
     * These extra keys must match the ones the caller puts in the start intent. KEY_FILE_NAME
     * carries a full target path, not a bare name.
     */
    public static final String KEY_FILE_URL = "KEY_FILE_URL";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
    public static final String KEY_DOC_NAME = "KEY_DOC_NAME";
    public static final String KEY_DOC_ID = "KEY_DOC_ID";

    private String mUrl;
    private String mFilename;
    private String mDocName;

    /**
     * The document id serves both as the notification id and as the PendingIntent request code, so
     * later notifications for the same document replace earlier ones.
     */
    private int mId;

    private Model mModel;
    private NotificationManager mNotificationManager;

    // Listeners
    private OnDataReceivedListener<String> mOnReceive;
    private OnDataFailureListener mOnFail;

    public DownloadIntentService() {
        // The name given here labels the service's worker thread.
        super("DownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Initialize data and api
        mModel = new Model(getApplicationContext());
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            mUrl = extras.getString(KEY_FILE_URL);
            // Get the file path to download
            mFilename = extras.getString(KEY_FILE_NAME);
            // Get document title (to call the notification)
            mDocName = extras.getString(KEY_DOC_NAME);
            // The document id must be Int, not String
            mId = Integer.parseInt(extras.getString(KEY_DOC_ID));
        }

        // Make sure we have an url and file name
        if (!mUrl.isEmpty() && !mFilename.isEmpty()) {
            downloadDocument();
        }
    }

    private void createErrorNotification() {
        // Create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setContentTitle(getApplicationContext().getResources().getString(R.string.c_document_downloading) + " " + mDocName)
                .setContentText(getResources().getString(R.string.c_document_downloading_error))
                .setSmallIcon(android.R.drawable.stat_notify_error);
        // Posting under mId replaces the in-progress notification for this document instead of
        // adding a second one.
        mNotificationManager.notify(mId, notificationBuilder.build());
    }

    /**
     * The in-progress notification is posted before the download call, so the success or error
     * notification replaces it under the same id.
     */
    private void downloadDocument() {
        // Success callback
        mOnReceive = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // Update the running notification
                manageNotification(getApplication().getResources().getString(R.string.c_document_download_ok), android.R.drawable.stat_sys_download_done, false);
            }
        };

        // Error callback
        mOnFail = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error err) {
                // Create a notification showing the error
                createErrorNotification();
            }
        };

        // Display download notification
        manageNotification(getApplication().getResources().getString(R.string.c_document_download_in_progress), android.R.drawable.stat_sys_download, true);

        // Download document
        mModel.downloadDocument(mUrl, mFilename, mOnReceive, mOnFail);
    }

    private void manageNotification(String text, int icon, boolean indeterminate) {
        // Create an intent to open the just-downloaded document
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The file path comes from the intent, but the MIME type is derived from the URL.
        intent.setDataAndType(Uri.fromFile(new File(mFilename)), getMimeType());
        // The view intent is launched from a notification rather than from an activity, so it
        // needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Create a pending intent to assign to the notification
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        mId,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT
                );

        // Create notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setContentTitle(getApplicationContext().getResources().getString(R.string.c_document_downloading) + " " + mDocName)
                .setContentText(text)
                .setContentIntent(resultPendingIntent)
                .setSmallIcon(icon);
        if (indeterminate) {
            // Add indeterminate progress
            notificationBuilder.setProgress(0, 0, true);
        }
        mNotificationManager.notify(mId, notificationBuilder.build());
    }

    /**
     * getMimeType
     * Gets the MIME type from the url
     *
     * @return the String value of the MIME type
     */
    private String getMimeType() {
        // Lower-casing makes "Report.PDF" map like "report.pdf". An unknown extension yields null,
        // and the intent then carries no type.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUrl.toLowerCase()));
    }
}
