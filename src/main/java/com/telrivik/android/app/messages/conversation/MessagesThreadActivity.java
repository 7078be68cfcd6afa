/*
 * Shows one conversation as day groups of messages read from the local messages table, and keeps
 * that table in step with the server. On create, and whenever onNewIntent carries a positive
 * unread count, getMessages fetches the last 100 messages, rewrites the partner's rows and calls
 * refresh. refresh swaps in a new days cursor and expands every group. send posts a message and,
 * on success, inserts a local row and refreshes the same way. The static sIsActivityRunning flag
 * is the only state shared with other classes.
 */
package com.telrivik.android.app.messages.conversation;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.messages.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation: the messages with the partner grouped by day, and a field to send a new one.
 * The messages come from the server into the local messages table on open and on each unread
 * count the receivers hand over.
 */
public class MessagesThreadActivity extends ActionBarActivity implements OnDataFailureListener {

    /**
     * True only between onStart and onStop; the receivers then hand counts to this screen.
     */
    public static boolean sIsActivityRunning = false;

    /**
     * Taken from the KEY_ID_PARTNER extra and 0 when that extra is missing; every query and insert
     * in this class is keyed by it.
     */
    private long mPartnerId;
    private ExpandableListView mList;
    private ThreadExpandableCursorTreeAdapter mAdapter;
    private EditText mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_thread);

        mPartnerId = getIntent().getLongExtra("KEY_ID_PARTNER", 0);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
        getSupportActionBar().setTitle(getIntent().getStringExtra("KEY_CONTACT_NAME"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mList = (ExpandableListView) findViewById(R.id.threadELV);
        mMessage = (EditText) findViewById(R.id.messageET);
        // expandAll must follow setAdapter, since the groups are counted through the adapter.
        mAdapter = new ThreadExpandableCursorTreeAdapter(getDays(), this, mPartnerId);
        mList.setAdapter(mAdapter);
        expandAll();

        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's text is sent as it is and cleared only after the server accepts it,
                // so on failure the text stays for another try.
                send(mMessage.getText().toString());
            }
        });

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Messages Thread");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Rows already stored are shown first; the server reply replaces them once it arrives.
        getMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onResume, so the flag stays true while the screen is partly
        // covered but still visible.
        sIsActivityRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sIsActivityRunning = false;
    }

    /**
     * The days cursor is queried here, not by a loader: closing it also closes the days' messages.
     */
    @Override
    protected void onDestroy() {
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * The launch intent is kept (no setIntent), so the partner stays the same.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a positive unread count triggers a reload; an intent without the extra counts as 0
        // and is ignored.
        if (intent.getIntExtra("unread_messages", 0) > 0) {
            getMessages();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {

    }

    /**
     * One row per day with messages; the adapter queries each day's messages itself.
     */
    private Cursor getDays() {
        // Groups come in ascending sent_at_day order, and the partner id is matched with LIKE
        // against its decimal text.
        return getContentResolver().query(TelrivikContract.ConversationEntry.CONTENT_URI, null,
                "id_partner LIKE ?", new String[]{String.valueOf(mPartnerId)}, "sent_at_day");
    }

    /**
     * The conversation URI is not notified by writes to the messages table, so the days are
     * queried again after each change.
     */
    private void refresh() {
        // changeCursor closes the previous days cursor, so repeated refreshes do not pile up open
        // cursors.
        mAdapter.changeCursor(getDays());
        // Expanding again is needed because the groups of the new cursor start collapsed.
        expandAll();
    }

    private void expandAll() {
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mList.expandGroup(i);
        }
    }

    /**
     * The server's reply replaces every stored message with the partner, those sent from here
     * included, since it holds them too.
     */
    private void getMessages() {
        Model.with(this).getMessages(mPartnerId, 100, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                try {
                    JSONArray array = new JSONArray(data);
                    // The delete runs only after the reply has parsed as a JSON array, so a
                    // malformed reply leaves the stored rows untouched. A failure in a later item
                    // leaves only the items before it stored.
                    getContentResolver().delete(TelrivikContract.MessagesEntry.CONTENT_URI, "id_partner LIKE ?",
                            new String[]{String.valueOf(mPartnerId)});
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        // The timestamp is computed once and reused for the day column, so a
                        // message and its group always agree.
                        long sent_at = Utils.getTimeStamp(item.getString("sent_at"));
                        ContentValues values = new ContentValues();
                        values.put("id_partner", mPartnerId);
                        values.put("id_sender", item.getLong("id_sender"));
                        values.put("id_receiver", item.getLong("id_receiver"));
                        values.put("is_read", item.getInt("is_read"));
                        values.put("sent_at", sent_at);
                        values.put("sent_at_day", Utils.getSendDay(sent_at));
                        // Rows from the server are marked "0", which separates them from rows that
                        // send adds locally.
                        values.put("is_added", "0");
                        values.put("message", item.getString("message"));
                        values.put("is_from_organizer", item.getString("is_from_organizer"));
                        getContentResolver().insert(TelrivikContract.MessagesEntry.CONTENT_URI, values);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // refresh also runs after a parse error, so the list shows whatever the table
                // holds at that point.
                refresh();
            }
        }, this);
    }

    /**
     * A sent message is stored at once as added here ("1"), until the next reply replaces it.
     */
    private void send(final String message) {
        Model.with(this).sendMessage(mPartnerId, message, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                // The local row uses this device's clock, not a server time; the next getMessages
                // replaces it with the server's copy.
                long sent_at = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("id_partner", mPartnerId);
                // The sender is the stored profile id, read as text and parsed to a number; "0" is
                // used when no id is stored.
                values.put("id_sender", Long.parseLong(PreferenceManager.getDefaultSharedPreferences(MessagesThreadActivity.this)
                        .getString(User.PROFILE_ID, "0")));
                values.put("id_receiver", mPartnerId);
                values.put("is_read", 0);
                values.put("sent_at", sent_at);
                values.put("sent_at_day", Utils.getSendDay(sent_at));
                values.put("message", message);
                values.put("is_added", "1");
                values.put("is_from_organizer", "0");
                getContentResolver().insert(TelrivikContract.MessagesEntry.CONTENT_URI, values);
                mMessage.setText("");
                refresh();
            }
        }, this);
    }
}
