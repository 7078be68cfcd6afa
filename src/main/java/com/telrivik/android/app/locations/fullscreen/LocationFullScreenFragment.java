package com.telrivik.android.app.locations.fullscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;

/**
 * One floor plan image of the full-screen pager.
 */
public class LocationFullScreenFragment extends Fragment {

    private static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";

    public static LocationFullScreenFragment create(String imageUrl) {
        LocationFullScreenFragment fragment = new LocationFullScreenFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_fullscreen, container, false);
        // The loader clears the view for a null or empty url.
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(getArguments().getString(KEY_IMAGE_URL),
                (ImageView) root.findViewById(R.id.floorplanFullImage));
        return root;
    }
}
