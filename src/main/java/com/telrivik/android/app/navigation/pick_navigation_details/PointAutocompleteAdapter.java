/*
 * Feeds an autocomplete field with points of interest whose names contain the typed text, leaving
 * out the current point. During filtering, runQueryOnBackgroundThread either delegates to a set
 * FilterQueryProvider or queries the nodes table itself. convertToString puts the chosen node's
 * name into the text field. Row views cache their label in a holder tag.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.provider.NavigationContract;

public class PointAutocompleteAdapter extends CursorAdapter {

    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Node id that suggestions leave out.
     */
    private String mCurrentPointId;

    public PointAutocompleteAdapter(Context context, Cursor data, String pointId) {
        // False turns off automatic requery, so new data arrives only through filtering or
        // changeCursor.
        super(context, data, false);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        mCurrentPointId = pointId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.listitem_point,parent,false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        holder.point_name.setText(cursor.getString(cursor.getColumnIndex(NavigationContract.NodesEntry.NAME)));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor data;

        if (getFilterQueryProvider() != null) {
            data = getFilterQueryProvider().runQuery(constraint);
        }else{
            // Wraps the typed text for a substring match, for example "caf" becomes "%caf%"; a
            // typed % or _ also acts as a LIKE wildcard.
            String filter = "%" + constraint.toString() + "%";

            // Only rows of type "poi" whose name matches, other than the current point, are
            // suggested.
            data =  mContext.getContentResolver().query(NavigationContract.NodesEntry.CONTENT_URI,
                    null,
                    NavigationContract.NodesEntry.TYPE + " LIKE ? AND " + NavigationContract.NodesEntry.NAME + " LIKE ? AND " + NavigationContract.NodesEntry.ID_NODE + " NOT LIKE ? ",
                    new String[]{"poi", filter, mCurrentPointId},
                    null);
        }

        return data;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // The text put into the field when a suggestion is chosen is the node name.
        return cursor.getString(cursor.getColumnIndex(NavigationContract.NodesEntry.NAME));
    }

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter returns its cursor moved to the position, so the cast gives callers row
        // access without casting.
        return (Cursor)super.getItem(position);
    }

    private class Holder{

        TextView point_name;

        public Holder(View view) {
            point_name = (TextView) view.findViewById(R.id.pointNameTV);
        }
    }
}
