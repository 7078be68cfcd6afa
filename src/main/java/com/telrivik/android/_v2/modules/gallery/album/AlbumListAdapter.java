/*
 * Turns each row of an albums cursor into a list item showing the album's name, photo count and
 * cover image. newView inflates a row layout once and caches its child views in a Holder kept as
 * the view's tag. bindView runs for every row shown, recycled ones included, and copies the
 * cursor's current row into that holder.
 */
package com.telrivik.android._v2.modules.gallery.album;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * Binds album rows (name, photo count, cover image) from the albums table.
 */
public class AlbumListAdapter extends CursorAdapter {

    private LayoutInflater mInflater;

    /**
     * The cursor c may be null, and no rows show until one is set. The inflater is taken once here
     * and reused for every row.
     */
    public AlbumListAdapter(Context context, Cursor c) {
        // No flags: the fragment's loader swaps the cursor in.
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_album, parent, false);
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag was set in newView, so recycled rows skip the findViewById lookups.
        Holder holder = (Holder) view.getTag();
        holder.albumName.setText(cursor.getString(cursor.getColumnIndex("name")));
        // image_count is read with getString, so a numeric column shows as its decimal text.
        holder.albumCount.setText(cursor.getString(cursor.getColumnIndex("image_count")));
        // "" and "null" mean no cover: the loader clears the view for them.
        AssetsLoader.getImageLoader(context).DisplayImage(cursor.getString(cursor.getColumnIndex("image_url")), holder.albumCover);
    }

    class Holder {
        ImageView albumCover;
        TextView albumName;
        TextView albumCount;

        public Holder(View view) {
            albumCover = (ImageView) view.findViewById(R.id.albumCover);
            albumName = (TextView) view.findViewById(R.id.albumName);
            albumCount = (TextView) view.findViewById(R.id.albumCount);
        }
    }
}
