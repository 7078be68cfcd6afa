/*
 * Dialog shown when loading fails, offering the user a choice between skipping and retrying.
 * onCreateDialog inflates the layout and finds the two buttons, and onActivityCreated, which runs
 * later, wires their clicks. Each click reports the choice to the RestartLoadingListener and
 * cancels the dialog. onStart keeps taps outside the dialog from dismissing it.
 */
package com.telrivik.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telrivik.android.R;

public class LoaderErrorAlertDialog extends DialogFragment {
    private Button mSkipBtn;
    private Button mRestartBtn;
    private RestartLoadingListener mRestartLoadingListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_loader_error, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        setStyle(STYLE_NO_TITLE, 0);
        builder.setView(layout);

        // Buttons have to be found here, because attachEvents runs later in onActivityCreated and
        // uses these fields.
        createViews(layout);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachEvents();
    }

    private void createViews(View layout) {
        mSkipBtn = (Button) layout.findViewById(R.id.buttonSkipLoading);
        mRestartBtn = (Button) layout.findViewById(R.id.buttonRestartLoading);
    }

    private void attachEvents() {
        // The click handlers call the listener without a null check, so setRestartLoadingListener
        // must be called before either button can be tapped. Skip reports false and restart
        // reports true.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRestartLoadingListener.restartLoading(false);
                getDialog().cancel();
            }
        });
        mRestartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRestartLoadingListener.restartLoading(true);
                getDialog().cancel();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. Outside-touch dismissal is
        // disabled so the user has to pick one of the buttons.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    public void setRestartLoadingListener(RestartLoadingListener restartLoadingListener) {
        mRestartLoadingListener = restartLoadingListener;
    }

    /**
     * Receives true to retry loading or false to skip it.
     */
    public interface RestartLoadingListener {
        public void restartLoading(boolean restart);
    }
}
