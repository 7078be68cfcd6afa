/*
 * Turns rows of a speaker cursor into list items. newView inflates a row and stores its child
 * views in a Holder tag, and bindView reads the name, company, position and image columns from the
 * cursor to fill those views. Each bind clears the photo and shows the speaker's initial, then
 * asks the image loader for a photo only when the row has an image URL. An optional dark-font flag
 * recolors the text and the photo background.
 */
package com.telrivik.android.app.speakers.list;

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

public class SpeakerListCursorAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * When true, bindView sets black text and a round blue photo background on every bind; when
     * false the layout's own colors are left as they are.
     */
    private boolean mIsDarkFont;

    public SpeakerListCursorAdapter(Context context, Cursor cursor, boolean isDarkFont) {
        // Passing false for autoRequery means the adapter does not re-query on content changes;
        // the fragment swaps in fresh cursors through changeCursor instead.
        super(context, cursor, false);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsDarkFont = isDarkFont;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.listitem_speaker2, parent, false);
        // The Holder is kept as the view's tag, so a recycled row reaches its child views in
        // bindView without looking them up again.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder holder = (Holder) view.getTag();

        if (mIsDarkFont) {
            holder.speakerName.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.speakerJob.setTextColor(mContext.getResources().getColor(R.color.black_50));
            holder.photoContainer.setBackgroundResource(R.drawable.shape_round_blue_bg);
            holder.speakerLetter.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        holder.speakerName.setText(
                cursor.getString(cursor.getColumnIndex("firstname")) +
                        " " +
                        cursor.getString(cursor.getColumnIndex("lastname"))
        );

        String oranization =  cursor.getString(cursor.getColumnIndex("company_name"));
        String position =  cursor.getString(cursor.getColumnIndex("company_position"));

        String imgUrl =  cursor.getString(cursor.getColumnIndex("image_url"));

        // Three cases for the job line: company "X" and position "Y" give "X, Y", only position
        // "Y" gives "Y", and both empty hides the view so it takes no space.
        if (oranization.isEmpty() && position.isEmpty()) {
            holder.speakerJob.setVisibility(View.GONE);
        } else if (!oranization.isEmpty() && !position.isEmpty()) {
            holder.speakerJob.setVisibility(View.VISIBLE);
            holder.speakerJob.setText(oranization + ", " + position);
        } else {
            holder.speakerJob.setVisibility(View.VISIBLE);
            holder.speakerJob.setText(oranization.isEmpty() ? position : oranization);
        }

        // Clearing the drawable first stops a recycled row from showing the previous speaker's
        // photo while the new one loads, with the letter shown as a fallback.
        holder.speakerPhoto.setImageDrawable(null);
        String firstName = cursor.getString(cursor.getColumnIndex("firstname"));
        // Upper-cased first character of the first name, e.g. "anna" gives "A"; an empty first
        // name leaves the letter blank.
        holder.speakerLetter.setText(
                firstName.isEmpty() ? "" : firstName.substring(0,1).toUpperCase()
        );
        holder.speakerLetter.setVisibility(View.VISIBLE);

        // addSpeaker stores "" when the feed reports "false" for the image, so such rows keep only
        // the letter.
        if (!imgUrl.isEmpty()) {

            AssetsLoader.getImageLoader(mContext).DisplayImage(
                    cursor.getString(cursor.getColumnIndex("image_url")),
                    holder.speakerPhoto
            );
        }
    }

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter moves the cursor to that position before returning it, so callers read the
        // clicked row's columns straight from the result.
        return (Cursor) super.getItem(position);
    }


    /**
     * Child views of one list row, found once in newView and reused on every bind.
     */
    private class Holder {

        RelativeLayout photoContainer;
        RoundedImageView speakerPhoto;
        TextView speakerLetter;
        TextView speakerName;
        TextView speakerJob;

        public Holder(View view) {
            photoContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
            speakerPhoto = (RoundedImageView) view.findViewById(R.id.speakerAvatar);
            speakerLetter = (TextView) view.findViewById(R.id.speakerLetter);
            speakerName = (TextView) view.findViewById(R.id.speakerName);
            speakerJob = (TextView) view.findViewById(R.id.speakerJob);
        }
    }
}
