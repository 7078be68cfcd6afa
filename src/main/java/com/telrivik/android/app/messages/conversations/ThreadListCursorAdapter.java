package com.telrivik.android.app.messages.conversations;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;

/**
 * Binds one conversation thread per cursor row. Each row must have the columns firstname,
 * lastname, unread_messages, message and id_partner.
 */
public class ThreadListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater; //used to create and populate the rows views
    private final Cursor mData; //data to populate rows
    private final Context mContext;

    private DeleteThreadListener mDeleteThread;

    public ThreadListCursorAdapter(Context context, Cursor data, DeleteThreadListener deleteThreadListener) {
        // Passing false means the adapter does not requery on its own when the content changes.
        super(context, data, false);
        mData = data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDeleteThread = deleteThreadListener;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        //inflating (creating) view based on layout resource and the data it holds
        View v = mInflater.inflate(R.layout.listitem_threadlist, parent, false);
        //creating the views holder object and attaching it to view v
        v.setTag(new Holder(v));
        return v;
    }


    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        //at this point cursor points to correct row of data
        final Holder tag = (Holder) view.getTag(); //retrieving the holder

        final String first_name = cursor.getString(cursor.getColumnIndex("firstname"));
        final String last_name = cursor.getString(cursor.getColumnIndex("lastname"));

        final int unread_count = cursor.getInt(cursor.getColumnIndex("unread_messages"));
        final boolean is_unread;
        // Any positive count marks the thread as unread. Zero or a negative count means read.
        if(unread_count > 0)
            is_unread = true;
        else
            is_unread = false;

        // contact name and number of unread messages if set
        String formatted_name = first_name + " " + last_name;
        // For example, "First Last" with 3 unread messages is shown as "First Last (3)" in bold. A
        // null name part shows as the text "null".
        if (is_unread) {
            formatted_name += " ("+unread_count+")";
            // The typeface is set in both branches because a recycled row keeps the style of the
            // row it showed before.
            tag.name.setTypeface(null, Typeface.BOLD);
        } else
            tag.name.setTypeface(null, Typeface.NORMAL);

        tag.name.setText(formatted_name);

        tag.message.setText(cursor.getString(cursor.getColumnIndex("message")));

        // check if message is new (unread)
        tag.newIndicator.setVisibility(is_unread ? View.VISIBLE : View.GONE);

        // The partner id is kept on the holder so the delete listener reads the id of the row the
        // view currently shows.
        tag.id = cursor.getString(cursor.getColumnIndex("id_partner"));

        // A new listener replaces the old one on every bind. It passes the id_partner value to the
        // host.
        tag.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Burrton>", "!"+tag.id);
                mDeleteThread.onDeleteThreadListener(tag.id);
            }
        });

    }

    /**
     * Caches the row's child views so bindView does not call findViewById again for each row.
     */
    private class Holder {
        TextView name;
        TextView message;
        View newIndicator;
        String id;
        ImageView delete;

        public Holder(View v) {
            name = (TextView) v.findViewById(R.id.contactName);
            message = (TextView) v.findViewById(R.id.firstMsg);
            newIndicator = v.findViewById(R.id.newIndicator);
            delete = (ImageView) v.findViewById(R.id.delete);
        }
    }

    /**
     * The host implements this to handle a delete tap. It receives the row's id_partner value.
     */
    public interface DeleteThreadListener {
        void onDeleteThreadListener(String id);
    }
}
