/*
 * Holds the integer codes for the two ways of adding a picture, which MyProfilePhotoDialogFragment
 * reports to its listener, and a factory that returns a fragment carrying an empty argument
 * bundle.
 */
package com.telrivik.android.app.myprofile;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class AttachPictureViewFragment extends Fragment {

    public interface AddTypes {
        int TYPE_PHOTO = 1, TYPE_GALLERY = 2;
    }

    public static AttachPictureViewFragment newInstance(int sectionNumber, int parentHeight) {
        AttachPictureViewFragment fragment = new AttachPictureViewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
