/*
 * Builds one page showing a single photo from the URL passed at creation. The URL travels in the
 * fragment's arguments, so a page the system recreates still finds it. onCreateView reads it back
 * and hands it, with the ImageView, to the shared image loader.
 */
package com.telrivik.android._v2.modules.gallery.fullscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * One page of the full-screen pager: a single photo. A null or empty URL shows an empty page.
 */
public class FullScreenFragment extends Fragment {

    private static final String ARG_IMAGE_URL = "ARG_IMAGE_URL";

    public static FullScreenFragment create(String imageUrl) {
        FullScreenFragment fragment = new FullScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fullscreen_photo, container, false);
        ImageView photo = (ImageView) root.findViewById(R.id.photo);
        // getArguments is non-null only for instances built through create.
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(getArguments().getString(ARG_IMAGE_URL), photo);
        return root;
    }
}
