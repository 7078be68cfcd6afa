/*
 * Shows one album's thumbnails in a grid. onActivityCreated reads the album id from the arguments,
 * attaches an empty adapter and starts loader 0. The loader queries that album's photos and hands
 * the cursor to the adapter, which binds each thumbnail URL to an ImageView. A tap starts
 * FullScreenActivity with the album id and the tapped grid position.
 */
package com.telrivik.android._v2.modules.gallery.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.fullscreen.FullScreenActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;

/**
 * {@link GridView} fragment that shows the thumbnails of one album. A tap opens the photo full
 * screen at its position.
 */
public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String ARG_ID_ALBUM = "ARG_ID_ALBUM";

    private GridView mGridView;
    private PhotoGridAdapter mAdapter;
    private long mIdAlbum;

    /**
     * The album id is kept in the arguments so it survives the fragment being recreated by the
     * system.
     */
    public static GalleryFragment create(long idAlbum) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_ALBUM, idAlbum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery, container, false);
        mGridView = (GridView) root.findViewById(R.id.gridView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must be set before initLoader, because onCreateLoader builds its selection from
        // mIdAlbum.
        mIdAlbum = getArguments().getLong(ARG_ID_ALBUM);

        // The adapter starts without a cursor, so the grid stays empty until onLoadFinished swaps
        // one in.
        mAdapter = new PhotoGridAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        // After a configuration change, initLoader reuses the existing loader 0 and delivers its
        // last cursor again instead of creating a new loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Same selection as the full-screen pager, so positions match.
        return new CursorLoader(getActivity(), TelrivikContract.PhotosEntry.CONTENT_URI, null
                , "id_album LIKE ? ", new String[]{String.valueOf(mIdAlbum)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), FullScreenActivity.class);
        intent.putExtra(FullScreenActivity.EXTRA_ID_ALBUM, mIdAlbum);
        // The grid position equals the row index in this loader's cursor.
        intent.putExtra(FullScreenActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }

    /**
     * Cursor adapter for the grid cells. It inflates each cell once and keeps its ImageView in a
     * Holder tag for reuse.
     */
    class PhotoGridAdapter extends CursorAdapter {

        public PhotoGridAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.griditem_photo, parent, false);
            view.setTag(new Holder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Holder holder = (Holder) view.getTag();
            AssetsLoader.getImageLoader(context).DisplayImage(cursor.getString(cursor.getColumnIndex("thumbnail_url")), holder.photo);
        }
    }

    class Holder {
        ImageView photo;

        public Holder(View view) {
            photo = (ImageView) view.findViewById(R.id.photo);
        }
    }
}
