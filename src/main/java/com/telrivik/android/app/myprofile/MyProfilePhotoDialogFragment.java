/*
 * Shows a two-button dialog that asks whether to take a new photo or pick one from the gallery.
 * The choice goes as an AttachPictureViewFragment.AddTypes code to the target fragment, which must
 * implement OnAddTypeSelectedListener. onCreateDialog inflates the layout, captures the listener
 * and finds the buttons. onActivityCreated then attaches the click handlers, each of which reports
 * its code and dismisses the dialog.
 */
package com.telrivik.android.app.myprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telrivik.android.R;

public class MyProfilePhotoDialogFragment extends DialogFragment {

    private Button mTakePhotoBtn, mChooseFromGalleryBtn;

    /**
     * Taken from the target fragment in onCreateDialog; both button handlers call it.
     */
    private OnAddTypeSelectedListener mOnPhotoAddedListener;

    public interface OnAddTypeSelectedListener {
        /**
         * Receives AddTypes.TYPE_PHOTO (1) or AddTypes.TYPE_GALLERY (2).
         */
        void onAddTypeSelected(int typeId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_choose_add_type, null, false);

        if(getActivity() != null) {
            // The cast throws ClassCastException when the target fragment does not implement
            // OnAddTypeSelectedListener.
            mOnPhotoAddedListener = (OnAddTypeSelectedListener) getTargetFragment();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        createViews(view);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Handlers are attached here because the buttons are only found once onCreateDialog has
        // run.
        attachEvents();
    }

    private void createViews(View view) {
        mTakePhotoBtn = (Button) view.findViewById(R.id.takePhotoBtn);
        mChooseFromGalleryBtn = (Button) view.findViewById(R.id.chooseFromGalleryBtn);
    }

    private void attachEvents() {
        mTakePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told the choice before the dialog is dismissed.
                mOnPhotoAddedListener.onAddTypeSelected(AttachPictureViewFragment.AddTypes.TYPE_PHOTO);
                getDialog().dismiss();
            }
        });

        mChooseFromGalleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPhotoAddedListener.onAddTypeSelected(AttachPictureViewFragment.AddTypes.TYPE_GALLERY);
                getDialog().dismiss();
            }
        });
    }
}
