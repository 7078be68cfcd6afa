/*
 * Binds rows of an alerts cursor to list items that show a title, a description and an unread
 * marker. newView inflates the row layout once and keeps its child views in a Holder stored as the
 * view's tag. bindView then reuses that Holder on every later bind, including recycled rows.
 */
package com.telrivik.android.app.alerts.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;

public class AlertsListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context        mCtx;

    public AlertsListCursorAdapter(Context context, Cursor data) {
        // Passing false means the adapter never requeries its cursor by itself, so new data
        // arrives only when the owner swaps in a cursor.
        super(context, data, false);
        mInflater = LayoutInflater.from(context);
        mCtx = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = mInflater.inflate(R.layout.listitem_alert, viewGroup, false);
        Holder holder = new Holder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        
        holder.alertTitle.setText(
                cursor.getString(cursor.getColumnIndex("title")));
        holder.alertDesc.setText(
                cursor.getString(cursor.getColumnIndex("content")));
        
        // Only the exact string "true" hides the marker and any other value shows it. Both
        // branches set the visibility, so a recycled row never keeps the state of the row it
        // showed before.
        if(cursor.getString(cursor.getColumnIndex("is_read")).equals("true")){
            holder.alertNotification.setVisibility(View.INVISIBLE);
        } else {
            holder.alertNotification.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    public Cursor getItem(int position) {
        // The base adapter moves the shared cursor to position and returns that same cursor, so
        // read its columns before anything moves it again.
        return (Cursor) super.getItem(position);
    }

    class Holder {

        TextView alertTitle;
        TextView alertDesc;
        ImageView alertNotification;

        public Holder(View view) {
            alertDesc = (TextView) view.findViewById(R.id.alertDesc);
            alertTitle = (TextView) view.findViewById(R.id.alertTitle);
            alertNotification = (ImageView) view.findViewById(R.id.alertNotification);
        }
    }
}
