/*
 * Builds a delete-thread confirmation dialog from a custom layout wrapped in an AlertDialog,
 * caches its cancel, ok and info views, and wires the buttons once the host activity exists. The
 * view references are set while the dialog is being created and are used later in attachEvents, so
 * createViews must run first.
 */
package com.telrivik.android.app.messages.conversations;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrivik.android.R;

public class ThreadDeleteDialogFragment extends DialogFragment {

    private Button mCancelBtn;
    private Button mOkBtn;
    private TextView mInfo;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_delete_thread, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Looks up the buttons before the dialog is returned, so they already exist by the time
        // onActivityCreated attaches the listeners.
        createViews(view);

        return builder.create();
    }

    private void createViews(View view) {
        mCancelBtn = (Button)view.findViewById(R.id.cancel);
        mOkBtn = (Button)view.findViewById(R.id.ok);
        mInfo = (TextView)view.findViewById(R.id.info);
    }

    @Override
    public void onActivityCreated(Bundle arguments) {
        super.onActivityCreated(arguments);

        attachEvents();
    }

    private void attachEvents() {
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog through getDialog(), which is the AlertDialog built in
                // onCreateDialog.
                getDialog().dismiss();
            }
        });
    }

    private void action() {

    }
}
