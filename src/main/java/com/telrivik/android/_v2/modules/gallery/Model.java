/*
 * Requests gallery data from the API and hands the raw string result to the caller's listeners.
 * Both request methods size images from the larger screen dimension and put their parameters into
 * a map. They then call API.query with the callback from handleCallback, which sorts each
 * completed response into success or failure. The only state kept is mContext, which feeds the
 * screen lookup, the API client and the failure message.
 */
package com.telrivik.android._v2.modules.gallery;

import android.content.Context;
import android.graphics.Point;

import com.telrivik.android.R;
import com.telrivik.android.utils.Screen;
import com.telrivik.android.utils.api.API;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

public class Model {

    private Context mContext;

    public Model(Context context) {
        mContext = context;
    }

    public void getAlbums(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Point p = Screen.getScreenDimensions(mContext);
        int screenWidth;
        // Taking the larger side keeps the sizes the same in either orientation: a 1080x1920
        // screen gives screenWidth 1920 whether portrait or landscape.
        if (p.x > p.y) {
            screenWidth = p.x;
        } else {
            screenWidth = p.y;
        }

        Map<String, String> params = new HashMap();
        params.put("images_conf[fx]", "sharpen:1;maxwh:1");
        // Album images are requested as squares a third of the larger side, so 1920 gives 640 by
        // 640.
        params.put("images_conf[width]", String.valueOf(screenWidth / 3));
        params.put("images_conf[height]", String.valueOf(screenWidth / 3));
        params.put("images_conf[quality]", "100");
        params.put("images_conf[type]", "2");
        API.with(mContext).query("dmsGalleries/getAll", params, handleCallback(onReceive, onFail));
    }

    public void getOneById(long id_album, OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
        Point p = Screen.getScreenDimensions(mContext);
        int screenWidth;
        if (p.x > p.y) {
            screenWidth = p.x;
        } else {
            screenWidth = p.y;
        }

        Map<String, String> params = new HashMap();
        params.put("id_gallery", String.valueOf(id_album));
        // Full images are bounded by the larger side in both directions, and thumbnails are a
        // quarter of it: 1920 gives a 1920 bound and 480 by 480 thumbnails.
        params.put("max_width", String.valueOf(screenWidth));
        params.put("max_height", String.valueOf(screenWidth));
        params.put("thumbnails_conf[fx]", "sharpen:1;maxwh:1");
        params.put("thumbnails_conf[width]", String.valueOf(screenWidth / 4));
        params.put("thumbnails_conf[height]", String.valueOf(screenWidth / 4));
        params.put("thumbnails_conf[quality]", "100");
        params.put("thumbnails_conf[type]", "2");
        API.with(mContext).query("dmsGalleries/getOneById", params, handleCallback(onReceive, onFail));
    }


    /**
     * Only a non-null, non-empty result with no exception and no "Not found" text reaches
     * onReceive; anything else goes to onFail.
     */
    private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
        return new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null && e == null && !result.contains("Not found") && !result.equals("")) {
                    onReceive.onDataReceived(result);
                } else {
                    // Every failure is reported the same way, with code 404 and the same string
                    // resource. That covers an exception, a null or empty result, and a result
                    // containing "Not found".
                    onFail.onFailure(new com.telrivik.android.utils.api.Error(404,
                            mContext.getString(R.string.c_lc_eventcode_error)));
                }
            }
        };
    }


}
