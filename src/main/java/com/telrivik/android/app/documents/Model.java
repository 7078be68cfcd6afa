package com.telrivik.android.app.documents;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps API calls for documents and converts FutureCallback results into the app's success and
 * failure listeners.
 */
public class Model {
    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    /**
     * getDocuments
     * Makes an API call to retrieve the user's documents.
     *
     * @param onReceive success callback
     * @param onFail error callback
     */
    public void getDocuments(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // Create params map
        Map<String, String> params = new HashMap<>();

        // This endpoint is called with an empty parameter map.
        API.with(mContext).query("dmsDocuments/getAll", params, handleCallback(onReceive, onFail));
    }

    /**
     * downloadDocument
     * Downloads a document from the API
     *
     * @param url the url to call to download the document
     * @param filePath the path on storage to save the file
     * @param onReceive success callback
     * @param onFail error callback
     */
    public void downloadDocument(String url, String filePath, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        // The library writes the file to filePath. On success the listener receives the file's
        // absolute path.
        API.with(mContext).downloadFile(url, handleDownloadCallback(onReceive, onFail), filePath);
    }

    /**
     * handleCallback
     * Handle a callback to the API.
     *
     * @param onReceive success callback
     * @param onFail error callback
     * @return the callback for the API
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Check for the Not Found (404) error
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else { // Error
                    // Every failure is reported with code 404, including network exceptions.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_general_loading_error)));
                }
            }
        };
    }

    /**
     * handleDownloadCallback
     * Handle a callback to the API from a download.
     *
     * @param onReceive success callback
     * @param onFail error callback
     * @return the callback for the API
     */
    private FutureCallback<File> handleDownloadCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                if (result != null && e == null) {
                    onReceive.onDataReceived(result.getAbsolutePath());
                } else {
                    // Every download failure uses code 666 with the download error message,
                    // whatever the cause.
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(666, mContext.getString(R.string.c_document_download_error)));
                }
            }
        };
    }
}
