/*
 * Binds rows of a documents cursor to list rows. newView inflates the row layout once and stores a
 * Holder with its two text views as the view's tag. bindView reads that tag back and fills in the
 * document name and the file extension taken from the document_url column. The cursor is handed in
 * at construction, and getItem returns that same cursor moved to the requested row.
 */
package com.telrivik.android.app.documents;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.telrivik.android.R;

/**
 * DocumentListCursorAdapter
 * CursorAdapter class for the list of documents.
 */
public class DocumentListCursorAdapter extends CursorAdapter {

    private final LayoutInflater mInflater;
    private Context mContext;

    public DocumentListCursorAdapter(Context context, Cursor c) {
        // With false, the adapter does not requery on its own, so new data arrives only when the
        // caller swaps in a new cursor.
        super(context, c, false);

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_document, parent, false);

        // Create holder and bind views
        Holder holder = new Holder(view);
        // bindView casts getTag() to Holder, so each row view must get its tag here before it is
        // bound.
        view.setTag(holder);
        return view;
    };

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reuse holder to be able to scroll
        Holder holder = (Holder) view.getTag();

        // Bind cursor to views
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String filename = cursor.getString(cursor.getColumnIndex("document_url"));
        String extension = MimeTypeMap.getFileExtensionFromUrl(filename);

        holder.name.setText(name);
        holder.extension.setText(extension);
    }

    @Override
    public Cursor getItem(int position) {
        // The cast holds because CursorAdapter returns its own cursor moved to position, so
        // callers can read columns from it directly.
        return (Cursor) super.getItem(position);
    }

    /**
     * Holder class to save previously instantiated views and avoid
     * unnecessary method calls
     */
    private class Holder {
        TextView name, extension;

        public Holder(View view) {
            name = (TextView) view.findViewById(R.id.docName);
            extension = (TextView) view.findViewById(R.id.extension);
        }
    }
}
