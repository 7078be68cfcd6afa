/*
 * Fetches the speaker list from the API as a raw string, asking for images sized to half the
 * display width, and sends the outcome to one of two listeners. getSpeakers builds the query
 * parameters and passes the wrapper from handleCallback to API.query. The wrapper turns a null,
 * empty, errored or "Not found" result into a 404 failure.
 */
package com.telrivik.android.app.speakers;

import android.content.Context;

import com.telrivik.android.R;
import com.telrivik.android.utils.Utils;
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
	
	public void getSpeakers(OnDataReceivedListener<String> onReceive, OnDataFailureListener onFail) {
		Map<String, String> params = new HashMap<String, String>();
		// Width and height get the same value, half the display width, so a 1080 px wide display
		// sends "540" for both.
		params.put("images_conf[width]", String.valueOf(Utils.getDisplayWidth(mContext) / 2));
		params.put("images_conf[height]", String.valueOf(Utils.getDisplayWidth(mContext) / 2));
		params.put("images_conf[fx]", "maxwh:1;keepratio:1");
		
		API.with(mContext).query("dmsSpeakers/getAll", params, handleCallback(onReceive, onFail));
	}
	
	private FutureCallback<String> handleCallback(final OnDataReceivedListener<String> onReceive, final OnDataFailureListener onFail) {
		return new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				// The null check must come first, so that contains and equals never run on a null
				// result. All four cases report the same 404 error with one localized message.
				if (result == null || e != null || result.contains("Not found") || result.equals(""))
					onFail.onFailure(new com.telrivik.android.utils.api.Error(404, mContext.getString(R.string.c_lc_eventcode_error)));
				else 
					onReceive.onDataReceived(result);
			}
		};
	}
}
