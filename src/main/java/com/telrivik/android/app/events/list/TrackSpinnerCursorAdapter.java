/*
 * Feeds a spinner of tracks whose items are JSON strings holding track_name, track_color and
 * id_track. The closed spinner always shows the same header layout. Each drop-down row shows the
 * track name and a colour mark, and the row set via setSelectedItemPosition is highlighted.
 * getItemId turns each item into its id_track, so selection callbacks receive the track id
 * directly.
 */
package com.telrivik.android.app.events.list;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackSpinnerCursorAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectedItemPosition is called.
     */
    private int mSelectedItemPosition;

    public TrackSpinnerCursorAdapter(Context context, ArrayList<String> tracks) {
        // Resource id 0 is passed because getView and getDropDownView both inflate their own
        // layouts.
        super(context, 0, tracks);
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Rows are inflated once and then recycled through convertView, with the Holder kept in
        // the view's tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_track, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // set background for selected item
        if (position == mSelectedItemPosition) {
            holder.trackContainer.setBackgroundColor(mContext.getResources().getColor(R.color.black_5));
        } else {
            holder.trackContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }

        JSONObject track = null;
        try {
            // A malformed item or a missing key prints the stack trace and leaves the row's name
            // and colour as they were.
            track = new JSONObject(getItem(position));
            holder.trackName.setText(track.getString("track_name"));
            ((GradientDrawable) holder.trackMark.getBackground()).setColor(track.getInt("track_color"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        String track_json = getItem(position);
        long id_track = 0;
        try {
            // Returns 0 when the JSON cannot be parsed or has no id_track.
            id_track = new JSONObject(track_json).getLong("id_track");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id_track;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position is ignored, so the collapsed spinner shows the fixed listheader_tracks view
        // whatever is selected.
        if (convertView == null) convertView = mLayoutInflater.inflate(R.layout.listheader_tracks, parent, false);
        return convertView;
    }

    /**
     * Only affects drop-down rows bound after this call.
     */
    public void setSelectedItemPosition(int position) {
        this.mSelectedItemPosition = position;
    }

    private class Holder {
        LinearLayout trackContainer;
        TextView trackName;
        ImageView trackMark;


        private Holder(View v) {
            trackContainer = (LinearLayout) v.findViewById(R.id.trackContainer);
            trackName = (TextView) v.findViewById(R.id.trackName);
            trackMark = (ImageView) v.findViewById(R.id.trackMark);

        }
    }
}
