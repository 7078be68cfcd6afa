/*
 * Turns a JSON reply into one T or an ArrayList of T, with subclasses supplying the per-object
 * conversion in parseObject.
 */
package com.telrivik.android.utils.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



public class Parser<T> {

    private Object mData;

    /**
     * An object is tried first, then an array. Malformed input, an empty array, or an array
     * element that is not an object all end in null. For example "[{...},{...}]" yields a list of
     * two parseObject results, while "[]" yields null rather than an empty list.
     */
    public final Object parse(String jsonString) {
        try {
            if (isObject(jsonString)) {
                mData = parseObject(new JSONObject(jsonString));
                return mData;
            } else if (isArray(jsonString)) {
                mData = new ArrayList<T>();
                JSONArray array = new JSONArray(jsonString);
                if (array.length() == 0) {
                    return null;
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        ((ArrayList<T>) mData).add(parseObject(array.getJSONObject(i)));
                    }
                    return mData;
                }
            }
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }
        return null;
    }

    protected T parseObject(JSONObject object) throws JSONException {
        // The default returns null, so without an override every parsed element is null.
        return null;
    }


    private boolean isObject(String input) {
        boolean valid;
        try {
            new JSONObject(input);
            valid = true;
        } catch (JSONException e) {
            valid = false;
        }
        return valid;
    }

    private boolean isArray(String input) {
        boolean valid;
        try {
            new JSONArray(input);
            valid = true;
        } catch (JSONException e) {
            valid = false;
        }
        return valid;
    }
}
