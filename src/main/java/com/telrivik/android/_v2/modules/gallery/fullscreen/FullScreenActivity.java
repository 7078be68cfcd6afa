/*
 * Pages full screen through every stored photo of one album. The album id and starting index come
 * from intent extras, defaulting to 0. A CursorLoader queries the photos provider for that album,
 * and each finished load builds a new PhotoPagerAdapter over the cursor and jumps to the starting
 * index. The action bar title shows a 1-based page number and the photo count, refreshed on every
 * page change.
 */
package com.telrivik.android._v2.modules.gallery.fullscreen;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;

/**
 * {@link Activity} that show all photos of selected album.
 */
public class FullScreenActivity extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Callers must put the album id as a long and the position as an int, because an extra of
     * another type is read back as the default 0.
     */
    public static final String EXTRA_ID_ALBUM = "EXTRA_ID_ALBUM";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    private ViewPager mPager;
    private PhotoPagerAdapter mAdapter;

    private long mIdAlbum;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);


        Drawable drawable = new ColorDrawable(getResources().getColor(R.color.c_first_color));
        getSupportActionBar().setBackgroundDrawable(drawable);

        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so page 0 of 12 formats the title with 1 and 12.
                getSupportActionBar().setTitle(getString(R.string.fullscreen_count, (position + 1), mAdapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mIdAlbum = getIntent().getLongExtra(EXTRA_ID_ALBUM, 0);
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        // Id 0 is the only loader here, and onCreateLoader ignores both the id and the args.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    //----------------------------------------------------------------------------------------------
    //                                      BINDINGS
    //----------------------------------------------------------------------------------------------

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Relies on mIdAlbum already being read from the intent; a missing extra queries album 0.
        return new CursorLoader(this, TelrivikContract.PhotosEntry.CONTENT_URI, null
                , "id_album LIKE ? ", new String[]{String.valueOf(mIdAlbum)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load replaces the adapter and resets the pager to mPosition, so a reload after a
        // data change returns to the starting photo rather than the current one.
        mAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), data);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(mPosition);
        getSupportActionBar().setTitle(getString(R.string.fullscreen_count, (mPosition + 1), data.getCount()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    //----------------------------------------------------------------------------------------------
    //                                      ACTIONBAR
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to this activity's declared parent activity instead of just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    //----------------------------------------------------------------------------------------------
    //                                         ADAPTER
    //----------------------------------------------------------------------------------------------

    public class PhotoPagerAdapter extends FragmentPagerAdapter {

        private Cursor mData;

        public PhotoPagerAdapter(FragmentManager fm, Cursor data) {
            super(fm);
            mData = data;
        }

        @Override
        public Fragment getItem(int position) {
            // Moves the shared cursor to the requested row before reading image_url, and the
            // cursor stays on that row afterwards.
            mData.moveToPosition(position);
            return FullScreenFragment.create(mData.getString(mData.getColumnIndex("image_url")));
        }

        @Override
        public int getCount() {
            return mData.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            getSupportActionBar().setTitle(getString(R.string.fullscreen_count, (mPosition + 1), mData.getCount()));
            return super.getPageTitle(position);
        }
    }
}
