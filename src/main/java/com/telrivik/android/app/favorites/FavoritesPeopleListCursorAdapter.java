/*
 * Binds rows of a cursor of people into listitem_speaker2 views, showing the full name and either
 * a loaded photo or the uppercase first initial. newView inflates a row and attaches a Holder as
 * its tag, and bindView reads that tag back to fill the cached views. When the dark-font flag is
 * set, the row's text colors and photo background are changed. getItem exposes the cursor itself
 * so callers can read columns of the clicked row.
 */
package com.telrivik.android.app.favorites;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.RoundedImageView;

public class FavoritesPeopleListCursorAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private boolean mIsDarkFont;
    private Context mContext;

    public FavoritesPeopleListCursorAdapter(Context context, Cursor c, boolean isDarkFont) {
        // Passing false disables automatic requerying, so new data arrives only when the owner
        // swaps the cursor.
        super(context, c, false);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsDarkFont = isDarkFont;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(R.layout.listitem_speaker2, viewGroup, false);
        // The Holder rides on the view's tag so that bindView reaches the child views without
        // searching for them on every bind.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();
        // Styling is applied only when the flag is true. Otherwise the layout's own colors and
        // background are used.
        if(mIsDarkFont) {
            holder.speakerName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.speakerJob.setTextColor(mContext.getResources().getColor(R.color.black_50));
            holder.photoContainer.setBackgroundResource(R.drawable.shape_round_blue_bg);
            holder.speakerLetter.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // Columns are looked up by name. For example, firstname "Ana" and lastname "Ruiz" display
        // as "Ana Ruiz".
        holder.speakerName.setText(cursor.getString(cursor.getColumnIndex("firstname")) + " " + cursor.getString(cursor.getColumnIndex("lastname")));
        String image_url = cursor.getString(cursor.getColumnIndex("image_url"));

        // Starts from "?" and keeps it when firstname is empty. For example, "ana" yields "A"
        // after toUpperCase below.
        String fistname_firstletter = "?";
        if(cursor.getString(cursor.getColumnIndex("firstname")).length() > 0)
            fistname_firstletter = cursor.getString(cursor.getColumnIndex("firstname")).substring(0,1);

        // Clears any photo left from a recycled row and shows the initial as a placeholder until a
        // new image loads.
        holder.speakerPhoto.setImageDrawable(null);
        holder.speakerLetter.setText(fistname_firstletter.toUpperCase());
        holder.speakerLetter.setVisibility(View.VISIBLE);

        // A load is requested only for a non-empty URL, so people without a photo keep the
        // initial. The column must hold a non-null string here.
        if(!image_url.isEmpty())
            AssetsLoader.getImageLoader(mContext).DisplayImage(cursor.getString(cursor.getColumnIndex("image_url")), holder.speakerPhoto);
    }

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter.getItem moves the shared cursor to that row and returns it, so the result
        // must be read before the adapter binds another row.
        return (Cursor)super.getItem(position);
    }

    /**
     * Caches the row's child views. Each ID must exist in listitem_speaker2.
     */
    private class Holder {
        RelativeLayout photoContainer;
        RoundedImageView speakerPhoto;
        TextView speakerName;
        TextView speakerJob;
        TextView speakerLetter;

        public Holder(View view) {
            photoContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
            speakerPhoto = (RoundedImageView) view.findViewById(R.id.speakerAvatar);
            speakerLetter = (TextView) view.findViewById(R.id.speakerLetter);
            speakerName = (TextView) view.findViewById(R.id.speakerName);
            speakerJob = (TextView) view.findViewById(R.id.speakerJob);
        }
    }
}
