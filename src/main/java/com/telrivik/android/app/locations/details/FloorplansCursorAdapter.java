/*
 * Shows floorplan rows from a cursor, each with a name and a square thumbnail. newView inflates a
 * row and stores a Holder with its widgets on the view's tag. bindView then reads that Holder to
 * fill a recycled row from the cursor's current position.
 */
package com.telrivik.android.app.locations.details;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.SquareImageView;

/**
 * CursorAdapter to display floorplans thumbnails
 */
public class FloorplansCursorAdapter extends CursorAdapter{

    private LayoutInflater mInfalter;

    public FloorplansCursorAdapter(Context context, Cursor c){
        // The false flag turns off autoRequery, so the adapter does not requery the cursor by
        // itself when the data changes.
        super(context, c, false);
        mInfalter = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInfalter.inflate(R.layout.listitem_floorplan, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public Cursor getItem(int position) {
        // The base adapter returns the cursor already moved to that position, so the cast gives
        // callers direct column access for that row.
        return (Cursor)super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Holder tag = (Holder)view.getTag();
        // Columns are looked up by name on every bind, so the cursor must have "name" and
        // "thumb_url" columns.
        tag.name.setText(cursor.getString(cursor.getColumnIndex("name")));
        String url = cursor.getString(cursor.getColumnIndex("thumb_url"));

        // Loading the thumbnail is handed to the image loader from AssetsLoader, with the URL and
        // the target view.
        AssetsLoader.getImageLoader(context).DisplayImage(url, tag.image);
    }

    class Holder{
        SquareImageView image;
        TextView name;

        public Holder(View view){
            image = (SquareImageView)view.findViewById(R.id.floorplanImage);
            name = (TextView)view.findViewById(R.id.floorplanName);
        }
    }

}
