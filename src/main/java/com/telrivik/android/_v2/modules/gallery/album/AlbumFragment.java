/*
 * Shows albums from the local content provider in a list and, when a resource flag allows, syncs
 * that provider with the server. A CursorLoader on the albums URI feeds the list adapter, so rows
 * written to the provider reach the list through the loader. Syncing walks the server's album
 * array one album at a time: each album row is written at once, but the next album is requested
 * only after the current album's detail response has stored its photos. The chain therefore stops
 * at the first failed detail request or JSON error. Tapping a row opens GalleryActivity for that
 * album.
 */
package com.telrivik.android._v2.modules.gallery.album;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.Model;
import com.telrivik.android._v2.modules.gallery.gallery.GalleryActivity;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link ListView} fragment that displays the list of albums
 */
public class AlbumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final int LOADER_ID = 0;

    private ListView mListView;
    private AlbumListAdapter mAdapter;

    //----------------------------------------------------------------------------------------------
    //                                        LIFECYCLE
    //----------------------------------------------------------------------------------------------


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);
        createViews(root);
        return root;
    }


    private void updateAlbumsData() {
        // Sync runs only when the c_gallery_auto_update boolean resource is true; otherwise the
        // list shows only what the provider already holds.
        if (getResources().getBoolean(R.bool.c_gallery_auto_update)) {
            Log.d("AlbumFrag", "update");
            OnDataReceivedListener<String> onGalleryReceived = new OnDataReceivedListener<String>() {
                @Override
                public void onDataReceived(String data) {
                    // The user may have left the screen while the request was pending.
                    if (!isAdded()) {
                        return;
                    }
                    Log.d("Album", "updateAlbumsData:" + data + "!!");
                    try {

                        JSONArray response = new JSONArray(data);
                        // Checked once per sync. If the albums table has no rows, every album is
                        // inserted directly; otherwise each is updated first and inserted only
                        // when no row matched.
                        boolean albums_empty = getActivity().getContentResolver().query(TelrivikContract.AlbumsEntry.CONTENT_URI, null,
                                null, null, null).getCount() == 0;

                        // Starts the chain at index 0. An empty array makes getJSONObject(0)
                        // throw, which the catch below logs.
                        manageGallery(response, 0, albums_empty);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            OnDataFailureListener onAlbumFailed = new OnDataFailureListener() {
                @Override
                public void onFailure(com.telrivik.android.utils.api.Error error) {
                    Log.d("AlbumFrag", "" + error);
                }
            };

            Model model = new Model(getActivity());
            model.getAlbums(onGalleryReceived, onAlbumFailed);
        }
    }

    private void manageGallery(final JSONArray response, final int position, boolean toAdd) throws JSONException {
        Log.d("Album", "manageGallery: " + response);
        // When position equals the array length this throws JSONException. Reached from
        // getGalleryData, that exception lands in its catch block, which is how the chain ends
        // after the last album.
        JSONObject gallery = response.getJSONObject(position);
        final long id_gallery = gallery.getLong("id_gallery");

        // Only starts the asynchronous detail request; the album row below is written before that
        // response arrives.
        getGalleryData(id_gallery, position, response, toAdd);

        ContentValues album = new ContentValues();
        album.put("id_album", id_gallery);
        // A JSON null name is stored as an empty string, while image_url and images_count must be
        // present or getString throws.
        album.put("name", (gallery.isNull("name") ? "" : gallery.getString("name")));
        album.put("image_url", gallery.getString("image_url"));
        album.put("image_count", gallery.getString("images_count"));

        // The existing row is matched on id_album, and the server field images_count is stored in
        // the image_count column.
        updateOrInsert(toAdd, TelrivikContract.AlbumsEntry.CONTENT_URI, album, "id_album LIKE ? ", new String[]{String.valueOf(id_gallery)});

    }

    private void getGalleryData(final long id_gallery, final int position, final JSONArray response, final boolean toAdd) {
        OnDataReceivedListener<String> onDataReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject gallery = new JSONObject(data);
                    JSONArray thumbnails = gallery.getJSONArray("thumbnails");
                    JSONArray images = gallery.getJSONArray("images");

                    // Like albums_empty, this chooses insert-only or update-then-insert, but it is
                    // checked on every album's detail response. Once any album has stored photos,
                    // it is false for the rest.
                    boolean photos_empty = getActivity().getContentResolver().query(TelrivikContract.PhotosEntry.CONTENT_URI, null,
                            null, null, null).getCount() == 0;

                    // Slot 0 holds the album id and slots 1 to n the image URLs, matching the
                    // delete placeholders below. With two images the selection is "id_album LIKE ?
                    // AND image_url NOT LIKE ? AND image_url NOT LIKE ?" with arguments id, url0,
                    // url1. With no images it is just "id_album LIKE ?", and every photo of the
                    // album is removed.
                    String[] str = new String[images.length() + 1];
                    str[0] = String.valueOf(id_gallery);

                    for (int i = 0; images.length() > i; i++) {
                        // Pairs image i with thumbnail i. A thumbnails array shorter than images
                        // makes getString throw, which stops this album and the rest of the chain.
                        managePhotos(id_gallery, images.getString(i), thumbnails.getString(i), photos_empty);
                        str[i + 1] = images.getString(i);
                    }

                    // Remove this album's photos that are no longer returned by the server
                    getActivity().getContentResolver().delete(TelrivikContract.PhotosEntry.CONTENT_URI,
                            "id_album LIKE ?" + TextUtils.join("", Collections.nCopies(images.length(), " AND image_url NOT LIKE ?")), str);

                    // LOADER_ID reuses the loader from onActivityCreated
                    // rather than creating another.
                    getLoaderManager().initLoader(LOADER_ID, null, AlbumFragment.this);
                    // The next album is requested only after this album's photos are stored, so at
                    // most one detail request is pending at a time.
                    manageGallery(response, position + 1, toAdd);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // A failed detail request does nothing, so the albums after it are not synced in this
        // pass.
        OnDataFailureListener onFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        };
        Model model = new Model(getActivity());
        model.getOneById(id_gallery, onDataReceived, onFailed);
    }

    private void managePhotos(final long id_gallery, final String photoUrl, final String thumbnail_url, boolean toAdd) {
        Log.d("Album", "managePhotos" + photoUrl);
        ContentValues photo = new ContentValues();
        photo.put("id_album", id_gallery);
        photo.put("image_url", photoUrl);
        photo.put("thumbnail_url", thumbnail_url);

        // Photos are matched by image_url alone, so an update rewrites every row with that URL,
        // including its id_album.
        updateOrInsert(toAdd, TelrivikContract.PhotosEntry.CONTENT_URI, photo, "image_url LIKE ?", new String[]{photoUrl});
    }

    /**
     * When toAdd is true the row is inserted without looking for a match. Otherwise, rows matching
     * the where clause are updated, and an insert follows only when none matched. The where
     * clauses use LIKE, so a % or _ inside an argument acts as a wildcard.
     */
    private void updateOrInsert(boolean toAdd, Uri uri, ContentValues values, String where, String[] selection_args) {
        if (toAdd)
            getActivity().getContentResolver().insert(uri, values);

        else {
            int updated_rows_count = getActivity().getContentResolver().update(uri, values, where
                    , selection_args);

            if (updated_rows_count == 0) {
                getActivity().getContentResolver().insert(uri, values);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new AlbumListAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The loader starts before the sync, so the list shows stored rows at once.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Called last, since the sync callbacks re-init this loader and write through
        // getActivity().
        updateAlbumsData();
    }

    //----------------------------------------------------------------------------------------------
    //                                      BINDINGS
    //----------------------------------------------------------------------------------------------
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), TelrivikContract.AlbumsEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the loader's new cursor to the adapter; the loader keeps ownership of the cursors
        // it delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor item = (Cursor) mAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        // Passes the clicked row's id_album and name columns under the BUNDLE_ID_ALBUM and
        // BUNDLE_TITLE keys.
        intent.putExtra("BUNDLE_ID_ALBUM", item.getLong(item.getColumnIndex("id_album")));
        intent.putExtra("BUNDLE_TITLE", item.getString(item.getColumnIndex("name")));
        startActivity(intent);
    }

    //----------------------------------------------------------------------------------------------
    //                                        VIEWS
    //----------------------------------------------------------------------------------------------

    private void createViews(View root) {
        mListView = (ListView) root.findViewById(R.id.listView);
    }

}
