package com.telrivik.android.app.documents;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;

/**
 * Lists the documents stored in the content provider. Clicking a row hands that document to
 * DownloadIntentService.
 */
public class DocumentListFragment extends Fragment
                                implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mDocsLV;
    private DocumentListCursorAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_document_list, container, false);
        createViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Documents List");
        t.send(new HitBuilders.AppViewBuilder().build());

        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // The click listener reads mAdapter only when an item is clicked. Rows exist only after
        // setAdapter has run, so this order works.
        attachEvents();
        setAdapter();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoader(getActivity(), TelrivikContract.DocumentsEntry.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // mAdapter is non-null here, because the loader is only started after the adapter is
        // created.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Do nothing
    }

    /* PRIVATE METHODS */

    /**
     * createViews
     * Create the views from the layout xml file.
     *
     * @param view the view holding all the layout views
     */
    private void createViews(ViewGroup view) {
        mDocsLV = (ListView) view.findViewById(R.id.listView);
    }

    /**
     * attachEvents
     * Attach events to views, like ClickListener to the ListView.
     */
    private void attachEvents() {
        // Handle Click events
        mDocsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cursor is shared with the adapter and positioned at row i. downloadDocument
                // reads it at once.
                downloadDocument(mAdapter.getItem(i));
            }
        });
    }

    /**
     * setAdapter
     * Sets the Adapter to the ListView.
     */
    private void setAdapter() {
        // Check if the DB has documents
        Cursor cursor =  getActivity().getContentResolver()
                                        .query(TelrivikContract.DocumentsEntry.CONTENT_URI, null, null, null, null);
        // With a null or empty cursor, no adapter and no loader are set up. The list stays empty,
        // receives no clicks, and documents inserted later are not shown while this fragment
        // lives.
        if (cursor != null && cursor.getCount() > 0) {
            // Create the adapter and the Loader (to get changes from the DB)
            mAdapter = new DocumentListCursorAdapter(getActivity(), cursor);
            mDocsLV.setAdapter(mAdapter);
            // Loader id 0 is the only loader here. Its first result replaces the cursor queried
            // above, and changeCursor closes the previous cursor.
            getLoaderManager().initLoader(0, null, this);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * downloadDocument
     * Calls the DownloadIntentService with the required parameters to download the selected document.
     *
     * @param document the cursor of the document.
     */
    private void downloadDocument(Cursor document) {
        // Get the naming of the document
        // Check that the SD card is mounted
        String filename = document.getString(document.getColumnIndex("name")).replaceAll(" ", "");
        if (isExternalStorageWritable()) {
            // File path
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The file is named after the document's name with spaces removed, e.g. "Annual
            // Report.pdf" becomes "AnnualReport.pdf".
            File file = new File(downloadsDir, filename);
            // The name may contain separators or ".." segments, e.g. "../x" resolves to the
            // Downloads parent. Such names are refused before anything is downloaded.
            if (!isInsideDirectory(downloadsDir, file)) {
                Toast.makeText(getActivity(), getString(R.string.c_document_download_error), Toast.LENGTH_SHORT).show();
                return;
            }
            String file_path = file.getPath();

            // Create intent with required data and start the service
            Intent intent = new Intent(getActivity(), DownloadIntentService.class);
            intent.putExtra(DownloadIntentService.KEY_FILE_URL, document.getString(document.getColumnIndex("document_url")));
            // This extra carries the full path on storage, not just the file name.
            intent.putExtra(DownloadIntentService.KEY_FILE_NAME, file_path);
            intent.putExtra(DownloadIntentService.KEY_DOC_NAME, document.getString(document.getColumnIndex("name")));
            // The service parses this with Integer.parseInt, so the column must hold a decimal
            // value within int range.
            intent.putExtra(DownloadIntentService.KEY_DOC_ID, document.getString(document.getColumnIndex("id_document")));
            getActivity().startService(intent);

        } else { // The SD card is not mounted
            Toast.makeText(getActivity(), getString(R.string.c_general_storage_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isExternalStorageWritable
     * Check if external storage is mounted.
     *
     * @return true if it's mounted, false if it's not
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. MEDIA_MOUNTED_READ_ONLY and all other states are treated as
        // not writable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * isInsideDirectory
     * Check that a file resolves to a location inside the given directory.
     *
     * @return true if the file is inside the directory, false if it's not
     */
    private boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator forces a path boundary, so "/sdcard/Download" does not accept
            // "/sdcard/DownloadOther/x". An empty name resolves to the directory itself and is
            // refused as well.
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }
}
