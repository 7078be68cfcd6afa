/*
 * Supplies the views for the action bar's favorites dropdown. getView draws the collapsed header
 * from listheader_dropdown, and getDropDownView draws each open option from listitem_dropdown.
 * Both methods reuse convertView when one is given, keeping a holder on its tag, and take each
 * title from the same list that was handed to ArrayAdapter.
 */
package com.telrivik.android.app.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

import java.util.List;

public class FavoritesSpinnerAdapter extends ArrayAdapter<String>{

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<String> mItems;

    public FavoritesSpinnerAdapter(Context context, List<String> items) {
        // Resource 0 is passed because both view methods are overridden, so ArrayAdapter's own
        // inflation is never used.
        super(context, 0, items);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the same list given to super, so positions index the same strings that
        // ArrayAdapter counts.
        mItems = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownHolder holder;
        // A null convertView is inflated and tagged. A reused one already carries a
        // DropDownHolder, since only this method creates these views.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.listitem_dropdown, parent, false);
            holder = new DropDownHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DropDownHolder) convertView.getTag();
        }

        holder.mItemTitle.setText(mItems.get(position));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            // Header views use a separate layout and holder type from drop-down rows, so the two
            // recycling paths never share tags.
            convertView = mLayoutInflater.inflate(R.layout.listheader_dropdown, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        holder.mItemTitle.setText(mItems.get(position));

        return convertView;
    }

    private class DropDownHolder {
        TextView mItemTitle;

        private DropDownHolder(View view) {
            mItemTitle = (TextView) view.findViewById(R.id.dropdown_item);
        }
    }

    private class HeaderHolder {
        TextView mItemTitle;

        private HeaderHolder(View view) {
            mItemTitle = (TextView) view.findViewById(R.id.dropdown_title);
        }
    }

}
