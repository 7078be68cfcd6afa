/*
 * Binds rows of a sponsor cursor into list items. newView inflates the item layout and caches its
 * child views in a Holder stored as the view's tag. bindView reuses that Holder to set the title,
 * then shows either the logo or, when the row's image_url is empty, the sponsor name. The logo
 * height comes from the row's stored image height-to-width ratio and the display size, so the
 * cursor must carry title, name, image_url, image_width and image_height columns.
 */
package com.telrivik.android.app.sponsors.list;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;

public class SponsorListCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Context mCtx;

    public SponsorListCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);

        mInflater = LayoutInflater.from(context);
        mCtx = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_sponsor, parent, false);
        // The Holder is attached only when inflation returned a view. bindView casts the tag back
        // without a check, so it relies on every bound view having come from here.
        if (view != null) {
            view.setTag(new Holder(view));
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        holder.sponsorTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
        setSponsorLogo(holder, cursor);
    }

    /**
     * Manage sponsor account logo
     */
    private void setSponsorLogo(Holder holder, Cursor cursor) {
        String sponsorLogoUrl = cursor.getString(cursor.getColumnIndex("image_url"));

        // An empty URL (the fragment stores "" for a null image_url) switches the row to text.
        // Clearing the drawable removes a logo left over from a recycled row.
        if (sponsorLogoUrl.isEmpty()) {
            holder.sponsorLogo.setImageDrawable(null);
            holder.sponsorLogo.setVisibility(View.GONE);
            holder.sponsorName.setVisibility(View.VISIBLE);
            holder.sponsorName.setText(cursor.getString(cursor.getColumnIndex("name")));
        } else {
            AssetsLoader.getImageLoader(mCtx).DisplayImage(sponsorLogoUrl, holder.sponsorLogo);
            holder.sponsorLogo.setVisibility(View.VISIBLE);
            holder.sponsorName.setVisibility(View.GONE);
            // Integer division: 0 when the display is taller than wide
            float device_ratio = Utils.getDisplayWidth(mCtx) / Utils.getDisplayHeight(mCtx);
            // Height over width from the stored original size, e.g. 200 / 400 = 0.5.
            float image_ratio = (float) cursor.getInt(cursor.getColumnIndex("image_height")) / (float) cursor.getInt(cursor.getColumnIndex("image_width"));
            int margin = (int) mCtx.getResources().getDimension(R.dimen.c_std_list_margin);
            if (device_ratio == 0) {
                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getDisplayWidth(mCtx) * 0.7 * image_ratio));
                logoParams.setMargins(0, margin, 0, margin);
                holder.sponsorLogo.setLayoutParams(logoParams);
            } else {
                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (Utils.getDisplayHeight(mCtx) * 0.4 * image_ratio));
                // Pads the logo so that it plus this padding spans about 200 px: a height of 160
                // adds 20 px above and below. Heights over 200 make the value negative and shrink
                // the standard margin.
                int difference = (200 - logoParams.height) / 2;
                logoParams.setMargins(0, margin + difference, 0, margin + difference);
                holder.sponsorLogo.setLayoutParams(logoParams);
            }
        }

    }

    /**
     * Narrows the inherited Object result, the cursor moved to that position, so callers can read
     * columns directly.
     */
    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    /**
     * Caches the three child views so bindView skips findViewById on every bind.
     */
    class Holder {
        ImageView sponsorLogo;
        TextView sponsorName;
        TextView sponsorTitle;

        public Holder(View view) {
            sponsorLogo = (ImageView) view.findViewById(R.id.sponsorLogo);
            sponsorName = (TextView) view.findViewById(R.id.sponsorName);
            sponsorTitle = (TextView) view.findViewById(R.id.sponsorTitle);
        }
    }
}
