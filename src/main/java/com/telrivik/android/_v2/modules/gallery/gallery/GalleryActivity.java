/*
 * Hosts a gallery fragment. It paints the support action bar with a solid colour and titles it
 * from the intent's TITLE extra. On first creation it puts a GalleryFragment, built from the
 * ID_ALBUM extra, into the fragment container.
 */
package com.telrivik.android._v2.modules.gallery.gallery;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

public class GalleryActivity extends ActionBarActivity {

    /**
     * Intent extra keys that callers fill before starting this activity; a missing album id is
     * read as 0 below.
     */
    public static final String ID_ALBUM = "BUNDLE_ID_ALBUM";
    public static final String TITLE = "BUNDLE_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        Drawable actionBarBg;
        actionBarBg = new ColorDrawable(getResources().getColor(R.color.c_first_color));
        getSupportActionBar().setBackgroundDrawable(actionBarBg);
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE));

        // Runs only on a fresh start, because after a restore the fragment manager re-creates the
        // previous fragment itself, and replacing it would throw away its restored state.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, GalleryFragment.create(getIntent().getLongExtra(ID_ALBUM, 0)))
                    .commit();

    }
}
