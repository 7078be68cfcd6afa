/*
 * Shows the conversation threads list from the local threads table and refreshes it from the
 * server. A CursorLoader on that table feeds ThreadListCursorAdapter, and refreshList shows the
 * progress bar and requests threads through Model. Each reply rebuilds the threads table, deletes
 * the messages earlier fetched for threads, and starts one messages request per thread. The empty
 * screen depends on the progress bar: onLoadFinished shows it only when no request is running and
 * there are no rows. Tapping a row opens that thread, the add button opens the contact picker, and
 * a confirmed delete asks the server to delete the thread before refreshing.
 */
package com.telrivik.android.app.messages.conversations;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telrivik.android.R;
import com.telrivik.android.app.messages.Model;
import com.telrivik.android.app.messages.conversation.MessagesThreadActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesThreadListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnDataReceivedListener<String>,
        OnDataFailureListener, ThreadListCursorAdapter.DeleteThreadListener {
    private ListView mList;
    private ThreadListCursorAdapter mAdapter;
    /**
     * Visible while a threads request is running; onLoadFinished reads it to avoid showing the
     * empty screen while data may still be on its way.
     */
    private ProgressBar mProgress;
    private FrameLayout mEmptyScreen;
    private FrameLayout mAddMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(R.id.listView);
        mAddMsg = (FrameLayout) view.findViewById(R.id.addNew);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mEmptyScreen = (FrameLayout) view.findViewById(R.id.emptyScreen);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Hadleigh", view.getTag() + "!");
                onListItemClick(view, position, id);
            }
        });
    }


    private void onListItemClick(View v, int position, long id) {
        // The clicked position is used directly as a row of the adapter's cursor.
        Cursor mItemCursor = mAdapter.getCursor();
        mItemCursor.moveToPosition(position);
        Intent intent = new Intent(getActivity(), MessagesThreadActivity.class);
        intent.putExtra("KEY_ID_PARTNER", mItemCursor.getLong(mItemCursor.getColumnIndex(
                "id_partner")));
        intent.putExtra("KEY_CONTACT_NAME", mItemCursor.getString(mItemCursor.getColumnIndex(
                "firstname")) + " " + mItemCursor.getString(
                mItemCursor.getColumnIndex("lastname")));
        intent.putExtra("KEY_CONTACT_URL", mItemCursor.getString(mItemCursor.getColumnIndex(
                "image_url")));
        startActivity(intent);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader keeps the list in step with the threads table and supplies its cursor; the
        // query below only decides whether the server refresh starts.
        getLoaderManager().initLoader(0, null, this);

        final Cursor threads = getActivity().getContentResolver()
                .query(TelrivikContract.ThreadsEntry.CONTENT_URI, null, null, null, null);
        // Starts with no cursor; the loader's onLoadFinished supplies it through swapCursor.
        mAdapter = new ThreadListCursorAdapter(getActivity(), null, this);
        mList.setAdapter(mAdapter);
        mAddMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChooseContactActivity.class));
            }
        });

        // The server refresh starts only when the threads query returned a cursor, which is closed
        // right away because it serves only this check.
        if (threads != null) {
            refreshList();
            threads.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), TelrivikContract.ThreadsEntry.CONTENT_URI, null,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open, since the loader owns the cursors it delivers.
        mAdapter.swapCursor(data);
        // The empty screen shows only when the progress bar is hidden and there are no rows;
        // during a refresh an empty table still shows the list.
        showEmptyScreen(mProgress.getVisibility() != View.VISIBLE && data.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onDataReceived(String data) {
        // The reply can arrive after the user has left this screen.
        if (getActivity() == null) {
            return;
        }
        // The whole threads table is cleared before the fresh list is inserted, and only messages
        // with is_added "0" are deleted, so rows with other is_added values survive a refresh.
        getActivity().getContentResolver().delete(TelrivikContract.ThreadsEntry.CONTENT_URI, null, null);
        getActivity().getContentResolver().delete(TelrivikContract.MessagesEntry.CONTENT_URI, "is_added LIKE ?", new String[]{"0"});
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                final long id_partner = item.getLong("id_partner");
                ContentValues values = new ContentValues();
                values.put("id_conversation", item.getLong("id_conversation"));
                values.put("id_partner", id_partner);
                values.put("id_sender", item.getLong("id_sender"));
                values.put("id_receiver", item.getLong("id_receiver"));
                // The server's date string is turned into a stored timestamp by
                // Utils.getTimeStamp, and the same conversion is used for message rows below.
                values.put("sent_at", (Utils.getTimeStamp(item.getString("sent_at"))));
                values.put("message", item.getString("message"));
                values.put("firstname", item.getString("firstname"));
                values.put("lastname", item.getString("lastname"));
                values.put("image_url", item.getString("image_url"));
                values.put("unread_messages", item.getInt("unread_messages"));

                getActivity().getContentResolver().insert(TelrivikContract.ThreadsEntry.CONTENT_URI, values);
                // Fetch the latest messages of each thread into the local messages table
                Model.with(getActivity()).getMessages(id_partner, 100, new OnDataReceivedListener<String>() {

                    @Override
                    public void onDataReceived(String data) {
                        // Each reply checks again for an attached activity, because it can arrive
                        // after the screen has gone.
                        if (getActivity() == null) {
                            return;
                        }
                        {
                            final JSONArray array;
                            try {
                                array = new JSONArray(data);
                                Log.d("Messages", "partner " + id_partner + " <>" + array.length());
                                for (int i1 = 0; i1 < array.length(); i1++) {
                                    JSONObject item = array.getJSONObject(i1);
                                    ContentValues values = new ContentValues();
                                    values.put("id_partner", id_partner);
                                    values.put("id_sender", item.getLong("id_sender"));
                                    values.put("id_receiver", item.getLong("id_receiver"));
                                    values.put("is_read", item.getInt("is_read"));
                                    values.put("sent_at", (Utils.getTimeStamp(item.getString("sent_at"))));
                                    values.put("sent_at_day", (Utils.getSendDay(Utils.getTimeStamp(item.getString("sent_at")))));
                                    // The "0" mark is what the delete at the start of the next
                                    // refresh matches, so fetched messages are cleared before they
                                    // are fetched again and are not doubled.
                                    values.put("is_added", "0");
                                    values.put("message", item.getString("message"));
                                    values.put("is_from_organizer", item.getString("is_from_organizer"));

                                    getActivity().getContentResolver().insert(TelrivikContract.MessagesEntry.CONTENT_URI, values);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new OnDataFailureListener() {
                    @Override
                    public void onFailure(com.telrivik.android.utils.api.Error error) {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a parse error, and it hides the progress bar once the thread list is
            // handled, even while per-thread message requests are still pending.
            showProgress(false);
        }
    }


    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // On failure only the progress bar is hidden, and the local threads stay shown.
        showProgress(false);
    }

    /**
     * A newState of 0 does nothing, and any other value starts a full refresh.
     */
    public void refreshList(int newState) {
        if (newState != 0) {
            refreshList();
        }
    }

    public void refreshList() {

        // Progress is shown before the request so that a load finishing meanwhile does not switch
        // to the empty screen.
        showProgress(true);
        Model.with(getActivity()).getThreads(this, this);
    }

    private void showProgress(boolean b) {
        mProgress.setVisibility(b? View.VISIBLE : View.GONE);
    }

    private void showEmptyScreen(boolean b) {
        mList.setVisibility(b ? View.GONE : View.VISIBLE);
        mEmptyScreen.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteThreadListener(final String id) {
        showAlert(id);
    }

    private void showAlert(final String id) {

        // Only the positive button acts, and the negative button just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.c_messages_delete_thread))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        deleteThread(id);
                    }}
                )
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }}
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void deleteThread(final String id) {
        // The server deletes the conversation, and local tables are not touched here; only a reply
        // of exactly "true" starts a refresh, which clears and rebuilds them, while other replies
        // and failures leave the list unchanged.
        Model.with(getActivity()).deleteConversation(id, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (getActivity() == null) {
                    return;
                }
                if(data.equals("true")){
                    refreshList();
                }
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        });
    }
}
