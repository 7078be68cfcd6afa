/*
 * Binds navigation drawer entries to list rows. Each row shows an icon, tinted by a colour chosen
 * from the entry's title, plus an optional counter badge. For the alerts entry the badge counts
 * unread rows from the content provider, and for the messages entry it comes from the item's own
 * count. Rows cache their child views in a Holder stored as the view tag, which newView creates
 * and bindView reads back.
 */
package com.telrivik.android.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.adpaters.BaseArrayAdapter;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseArrayAdapter<DrawerItem> {

    public DrawerListAdapter(Context context, ArrayList<DrawerItem> objects) {
        super(context, objects);
    }

    /**
     * Stores the Holder as the view tag; bindView casts the tag back, so every row it binds must
     * have come from here.
     */
    @Override
    protected View newView(ViewGroup parent, int viewType) {
        View newView = getInflater().inflate(R.layout.listitem_drawer, parent, false);
        if (newView != null) {
            Holder holder = new Holder(newView);
            newView.setTag(holder);
        }

        return newView;
    }

    @Override
    protected void bindView(View view, DrawerItem item) {
        Holder holder = (Holder) view.getTag();
        Drawable icon = getContext().getResources().getDrawable(item.getIconResource());

        // Hidden first because rows are recycled, so a badge left over from a previous entry would
        // otherwise stay visible.
        holder.notifyNew.setVisibility(View.GONE);

        int colorFilter;
        // Branches by comparing the title with localized resource strings, so the chosen colour
        // and badge follow the displayed text rather than any id.
        if (item.getTitle().equals(getContext().getString(R.string.c_favorites)))
            colorFilter = getContext().getResources().getColor(R.color.c_favorite);
        else if (item.getTitle().equals(getContext().getString(R.string.c_alerts))) {
            colorFilter = getContext().getResources().getColor(R.color.c_alerts);

            // Counts alerts whose is_read column matches "false". The query runs on each bind of
            // this row, on the calling thread.
            Cursor cursor = getContext().getContentResolver().query(
                    TelrivikContract.AlertsEntry.CONTENT_URI,
                    null,
                    "is_read LIKE ? ",
                    new String[]{"false"},
                    null
            );

            // Only a positive count shows the badge; zero leaves it hidden.
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                holder.notifyNew.setVisibility(View.VISIBLE);
                holder.notifyNew.setText(String.valueOf(count));
            }
        } else if (item.getTitle().equals(getContext().getString(R.string.navigation)))
            colorFilter = getContext().getResources().getColor(R.color.c_navigation);
        else if (item.getTitle().equals(getContext().getString(R.string.c_messages))) {
            colorFilter = getContext().getResources().getColor(R.color.c_login_text);
            // DrawerItem.NO_COUNT marks an entry with no counter; any other value, including 0, is
            // shown.
            if (item.getCount() != DrawerItem.NO_COUNT) {
                holder.notifyNew.setVisibility(View.VISIBLE);
                holder.notifyNew.setText(String.valueOf(item.getCount()));
            }
        } else
            colorFilter = getContext().getResources().getColor(R.color.c_icons_color);

        // Splits the ARGB colour into channels. Example 0xFF336699: red 0x330000/0xFFFF = 51,
        // green 0x6600/0xFF = 102 (integer division), blue 0x99 = 153.
        int red = (colorFilter & 0xFF0000) / 0xFFFF;
        int green = (colorFilter & 0xFF00) / 0xFF;
        int blue = colorFilter & 0xFF;

        // In a 4x5 colour matrix each row sets one output channel. The three colour rows zero
        // every input and keep only the constant offset, and the alpha row copies the source
        // alpha, so the icon becomes a solid silhouette in the chosen colour with its shape
        // preserved.
        float[] matrix = {0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};

        ColorFilter colorFilt = new ColorMatrixColorFilter(matrix);
        icon.setColorFilter(colorFilt);

        holder.icon.setImageDrawable(icon);
        holder.label.setText(item.getTitle());
    }

    /**
     * Caches the three child views so bindView avoids repeated findViewById lookups.
     */
    class Holder {
        ImageView icon;
        TextView label;
        TextView notifyNew;

        public Holder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.drawerItemIcon);
            label = (TextView) convertView.findViewById(R.id.drawerItemLabel);
            notifyNew = (TextView) convertView.findViewById(R.id.newMessages);
        }
    }
}
