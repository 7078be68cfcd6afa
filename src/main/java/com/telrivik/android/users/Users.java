/*
 * Fetches the user list through Model.getUsers and mirrors it into the users table of the content
 * provider. The callback parses the response as a JSON array and checks once whether the table is
 * empty. It then hands each element to manageUsers, which turns it into ContentValues and writes
 * it through updateOrInsert. The emptiness flag chosen before the loop decides, for every element,
 * whether it is inserted straight away or updated by id_user first. Elements without an added_from
 * value are skipped.
 */
package com.telrivik.android.users;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telrivik.android.app.community.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Users {

    public static void getUsersData(final Context context) {
        Model model = new Model(context);

        model.getUsers(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {

                // The context captured from getUsersData is read again here, and the response is
                // ignored when it is null.
                if (context != null) {
                    try {
                        // A response that is not a JSON array, or an element that is not an
                        // object, throws JSONException; the loop then stops, and elements already
                        // written stay in the table.
                        JSONArray json = new JSONArray(data);

                        // This is checked once before the loop. When the table is empty, every
                        // entry is inserted directly. Otherwise (or without a cursor) each entry is
                        // first updated by id_user and inserted only if no row matched.
                        Cursor users = context.getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null, null, null, null);
                        final boolean users_empty = users != null && users.getCount() == 0;
                        if (users != null) {
                            users.close();
                        }
                        for (int i = 0; i < json.length(); i++) {
                            manageUsers(context, json.getJSONObject(i), users_empty);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }, new OnDataFailureListener() {
            // A failed fetch leaves the table as it was.
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        });
    }

    /**
     * Text fields that are missing or null in the JSON are stored as empty strings, and facebook,
     * linked_in and twitter are always stored empty whatever the JSON holds. A missing or
     * non-numeric id_user throws JSONException to the caller.
     */
    private static void manageUsers(Context context, JSONObject jsonObject, boolean toAdd) throws JSONException {
        if (!jsonObject.isNull("added_from")) {
            ContentValues user = new ContentValues();
            user.put("id_user", jsonObject.getInt("id_user"));
            user.put("firstname", jsonObject.isNull("firstname") ? "" : jsonObject.getString("firstname"));
            user.put("lastname", jsonObject.isNull("lastname") ? "" : jsonObject.getString("lastname"));
            user.put("description", jsonObject.isNull("description") ? "" : jsonObject.getString("description"));
            user.put("headline", jsonObject.isNull("headline") ? "" : jsonObject.getString("headline"));
            user.put("country_name", jsonObject.isNull("country_name") ? "" : jsonObject.getString("country_name"));
            user.put("image_url", jsonObject.isNull("image_url") ? "" : jsonObject.getString("image_url"));
            user.put("email", jsonObject.isNull("email") ? "" : jsonObject.getString("email"));
            user.put("phone", jsonObject.isNull("phone") ? "" : jsonObject.getString("phone"));
            user.put("facebook", "");
            user.put("linked_in", "");
            user.put("twitter", "");
            user.put("added_from", jsonObject.isNull("added_from") ? "" : jsonObject.getString("added_from"));
            user.put("experience", jsonObject.isNull("experience") ? "" : jsonObject.getString("experience"));
            user.put("education", jsonObject.isNull("education") ? "" : jsonObject.getString("education"));

            // Rows are matched on id_user as text: for id_user 42 the argument is "42".
            updateOrInsert(context, toAdd, TelrivikContract.UsersEntry.CONTENT_URI, user, "id_user LIKE ?", new String[]{String.valueOf(jsonObject.getLong("id_user"))});
        }
    }

    /**
     * With toAdd set it always inserts. Otherwise it updates the rows matching whereClause and
     * args, and inserts only when the update touched none, as for a user not yet stored.
     */
    private static void updateOrInsert(Context context, boolean toAdd, Uri uri, ContentValues values, String whereClause, String[] args) {
        if (toAdd) {
            context.getContentResolver().insert(uri, values);
        } else {
            int updated_rows_count = context.getContentResolver().update(uri, values, whereClause, args);
            if (updated_rows_count == 0) {
                context.getContentResolver().insert(uri, values);
            }
        }
    }
}
