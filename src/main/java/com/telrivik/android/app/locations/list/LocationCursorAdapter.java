/*
 * Binds location rows from a cursor into item views that show the location name and either its
 * image or, when it has no image URL, the first letter of its name. newView inflates the item
 * layout and caches its three child views in a Holder stored as the view's tag. bindView reads the
 * image_url and name columns from the current row and switches which of the two visuals is
 * visible.
 */
package com.telrivik.android.app.locations.list;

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

public class LocationCursorAdapter extends CursorAdapter {
	private Context mCtx;
	private LayoutInflater mInflater;
	
	/**
	 * @param context
	 *            The context where the view associated with this
	 *            adapter is running
	 * @param c
	 *            The database cursor. Can be null if the cursor is not
	 *            available yet.
	 */
	public LocationCursorAdapter(Context context, Cursor c) {
		// Auto-requery is off, so the cursor changes only when a caller replaces it, for example
		// through changeCursor.
		super(context, c, false);
		this.mCtx = context;
		this.mInflater = LayoutInflater.from(mCtx);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final View view = mInflater.inflate(R.layout.listitem_location, viewGroup, false);
		final Holder holder = new Holder(view);
		// Storing the Holder as the tag lets bindView skip findViewById on recycled views.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final Holder holder = (Holder) view.getTag();

		String image_url = cursor.getString(cursor.getColumnIndex("image_url"));		
		String name = cursor.getString(cursor.getColumnIndex("name"));
		holder.locationName.setText(name);
		
		// Views are recycled, so the previous row's image is cleared before either branch runs.
		holder.locationPhoto.setImageDrawable(null);
		// An empty URL switches to the letter view: the name "Hall B" shows "H". This branch
		// requires a non-null url and a name with at least one character.
		if (image_url.isEmpty()){
			holder.locationPhoto.setVisibility(View.GONE);
			holder.locationFirstLetter.setVisibility(View.VISIBLE);
			holder.locationFirstLetter.setText(name.substring(0, 1));
		} else {
			holder.locationPhoto.setVisibility(View.VISIBLE);
			AssetsLoader.getImageLoader(mCtx).DisplayImage(image_url, holder.locationPhoto);
			
			holder.locationFirstLetter.setVisibility(View.GONE);
			// Clearing the text keeps a recycled view from showing an old letter if it is switched
			// back to visible.
			holder.locationFirstLetter.setText("");
		}
	}
	
	@Override
	public Cursor getItem(int position) {
		// CursorAdapter.getItem returns the cursor moved to that position, so callers read the
		// tapped row from it directly.
		return (Cursor) super.getItem(position);
	}
	
	class Holder {
		ImageView locationPhoto;
		TextView locationName;
		TextView locationFirstLetter;
		
		public Holder(View view) {			
			locationPhoto = (ImageView) view.findViewById(R.id.locationPhoto);
			locationName = (TextView) view.findViewById(R.id.locationName);
			locationFirstLetter = (TextView) view.findViewById(R.id.locationFirstLetter);
		}
	}

}
