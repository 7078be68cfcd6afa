/*
 * Shows the floor-plan images of one place full screen in a swipeable pager, with the action bar
 * title showing the current page and the total. onCreate reads the place id and the starting index
 * from the launching intent, sets up the pager and its page listener, and starts a cursor loader.
 * onLoadFinished wraps the loaded cursor in PhotoPagerAdapter, which builds one
 * LocationFullScreenFragment per row from its image_url column, and then jumps to the starting
 * index.
 */
package com.telrivik.android.app.locations.fullscreen;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

public class LocationFullScreenActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String ID_PLACE = "ID_PLACE";
	public static final String IMAGE = "IMAGE";
	public static final String TITLE = "TITLE";
	public static final String POSITION = "POSITION";
	private ViewPager mPager;
	private PhotoPagerAdapter mAdapter;
	private long mIdPlace;
	private int mPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		// Defaults to 0 when the extra is absent; this id becomes the selection argument in
		// onCreateLoader.
		mIdPlace = getIntent().getLongExtra(ID_PLACE, 0);

		// Zero-based index of the image to show first, applied once the cursor arrives in
		// onLoadFinished.
		mPosition = getIntent().getIntExtra(POSITION, 0);
		
		Drawable bg = new ColorDrawable(getResources().getColor(R.color.c_first_color));
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mPager = (ViewPager) findViewById(R.id.viewPager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}
 
			@Override
			public void onPageSelected(int i) {
				// The page index is zero-based, so page two of five has i = 1 and the title is
				// formatted with 2 and 5.
				getSupportActionBar().setTitle(getString(R.string.fullscreen_count, i+1, mAdapter.getCount()));
			}
 
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		
		// CursorLoader runs the query off the main thread and delivers the cursor to
		// onLoadFinished under loader id 0.
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled above closes this activity rather than navigating to a parent
		// screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
	public class PhotoPagerAdapter extends FragmentPagerAdapter {
		private Cursor mData;
 
		public PhotoPagerAdapter(FragmentManager fm, Cursor data) {
			super(fm);
			this.mData = data;
		}
 
		@Override
		public Fragment getItem(int i) {
			// Moves the shared cursor to row i before reading image_url, so the cursor's position
			// changes for every other user of it too.
			mData.moveToPosition(i);
			return LocationFullScreenFragment.create(mData.getString(mData.getColumnIndex("image_url")));
		}
		
		@Override
		public int getCount() {
			return mData.getCount();
		}
 
		@Override
		public CharSequence getPageTitle(int position) {
			// The title is built from the starting index mPosition, not from position, and the
			// default page title is returned.
			getSupportActionBar().setTitle(getString(R.string.fullscreen_count, mPosition+1, mData.getCount()));
			return super.getPageTitle(position);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects floor-plan rows whose id_place matches the place id passed as a string; the null
		// projection returns every column and the null sort order leaves ordering to the provider.
		return new CursorLoader(this, TelrivikContract.FloorPlansEntry.CONTENT_URI, null, "id_place LIKE ? ", new String[]{ String.valueOf(mIdPlace) }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A new adapter is built on each load, so the pages always reflect the latest cursor; the
		// title is set here for the starting page and the listener updates it on later swipes.
		mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), data);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mPosition);
		getSupportActionBar().setTitle(getString(R.string.fullscreen_count, mPosition+1, data.getCount()));		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
}
