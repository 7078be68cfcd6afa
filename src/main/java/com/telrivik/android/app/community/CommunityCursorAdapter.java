/*
 * Binds community member rows from a cursor to list items with a name, an optional headline and an
 * avatar. newView inflates the layout and keeps its child views in a Holder on the view's tag,
 * which bindView reads back. bindView first resets the photo and the initial letter, then asks
 * AssetsLoader's image loader for the photo only when the row has an image URL.
 */
package com.telrivik.android.app.community;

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

public class CommunityCursorAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public CommunityCursorAdapter(Context context, Cursor data) {
        super(context, data, false);
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mLayoutInflater.inflate(R.layout.listitem_speaker2, parent, false);
        Holder holder = new Holder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        // The full name is the first name, a space, then the last name: "Ann" and "Lee" give "Ann
        // Lee".
        holder.userName.setText(cursor.getString(cursor.getColumnIndex("firstname"))
                + " " + cursor.getString(cursor.getColumnIndex("lastname")));

        String headline = cursor.getString(cursor
                .getColumnIndex("headline"));

        String image_url = cursor.getString(cursor.getColumnIndex("image_url"));
        // An empty headline hides the job line so it takes no space. Otherwise the line is shown
        // again and filled, which resets a recycled view.
        if (headline.isEmpty()) {
            holder.userJob.setVisibility(View.GONE);
        } else {
            holder.userJob.setVisibility(View.VISIBLE);
            holder.userJob.setText(headline);
        }
        // Prefixing "" makes firstName a non-null String, and a null column becomes the text
        // "null". "anna" gives the letter "A".
        String firstName = "" + cursor.getString(cursor.getColumnIndex("firstname"));
        holder.userPhoto.setImageDrawable(null); // Always clear the photo of a recycled view
        // An empty first name clears the letter a recycled view may still show.
        holder.userLetter.setText(firstName.isEmpty() ? "" : firstName.substring(0, 1).toUpperCase());
        // The letter is made visible for every row, whether or not a photo is requested.
        holder.userLetter.setVisibility(View.VISIBLE);

        // Rows without a URL keep the cleared photo, so a recycled view never shows another
        // member's picture.
        if (!image_url.isEmpty()) {
            AssetsLoader.getImageLoader(mContext)
                    .DisplayImage(
                            cursor.getString(cursor.getColumnIndex("image_url")),
                            holder.userPhoto);
        }

    }

    @Override
    public Cursor getItem(int position) {
        // Returns the shared cursor moved to position, so its columns must be read before it moves
        // again.
        return (Cursor) super.getItem(position);
    }

    private class Holder {

        RoundedImageView userPhoto;
        RelativeLayout photoContainer;
        TextView userName;
        TextView userJob;
        TextView userLetter;

        public Holder(View view) {
            photoContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
            userPhoto = (RoundedImageView) view.findViewById(R.id.speakerAvatar);
            userLetter = (TextView) view.findViewById(R.id.speakerLetter);
            userName = (TextView) view.findViewById(R.id.speakerName);
            userJob = (TextView) view.findViewById(R.id.speakerJob);
        }

    }

}
