/*
 * The dialog is both of Model's callbacks. Send creates a Model and calls remindPassword with the
 * typed address, and whichever reply arrives dismisses the dialog and shows a toast.
 * onCreateDialog inflates the view, captures the target fragment as a RemindPasswordDialogListener
 * and finds the fields. onActivityCreated then attaches the button handlers. The target must
 * implement that interface or the cast throws.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.views.ClearableEditText;

/**
 * Dialog that asks the web service to send the activation code
 * to the entered e-mail address.
 */
public class RemindPasswordDialogFragment extends DialogFragment implements OnDataFailureListener,
        OnDataReceivedListener<String> {

    /**
     * Taken from the target fragment set by the opener, such as MyProfileLoginViaMailFragment.
     */
    private RemindPasswordDialogListener mOnRemindPasswordListener;

    private EditText mEmailET;
    private Button mSendBtn, mCancelBtn;
    private TextView mLabelTV;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_remind_password, null, false);

        if (getActivity() != null) {
            mOnRemindPasswordListener = (RemindPasswordDialogListener) getTargetFragment();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        createViews(view);

        return builder.create();
    }

    private void createViews(View view) {
        mCancelBtn = (Button) view.findViewById(R.id.buttonCancelRemind);
        mSendBtn = (Button) view.findViewById(R.id.buttonRemind);
        // The layout's emailAddress view must be a ClearableEditText for this cast to succeed; the
        // field only needs EditText methods.
        mEmailET = (ClearableEditText) view.findViewById(R.id.emailAddress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        attachEvents();
    }

    private void attachEvents() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPass();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling does not stop a request already sent; its reply still arrives, which
                // is why both callbacks check getActivity().
                getDialog().dismiss();
            }
        });
    }

    private void sendPass() {
        Model model = new Model(getActivity());
        // The dialog passes itself as both the success and the failure listener. Model sends the
        // entered text as the email parameter along with the stored conference id.
        model.remindPassword(mEmailET.getText().toString(), this, this);
    }

    @Override
    public void onFailure(com.telrivik.android.utils.api.Error error) {
        // Nothing to close or show once the dialog was cancelled or closed by an earlier reply.
        if (getActivity() == null) {
            return;
        }
        getDialog().dismiss();
        Toast.makeText(getActivity(), getString(R.string.toast_remind_password_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDataReceived(String data) {
        // Same guard as onFailure: a reply can arrive after the dialog is gone.
        if (getActivity() == null) {
            return;
        }
        getDialog().dismiss();
        // The service signals success with the literal reply "true"; any other reply that
        // handleCallback let through, for example "false", is shown as toast text unchanged.
        if (data.equals("true")) {
            Toast.makeText(getActivity(), getString(R.string.toast_remind_password_sent), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
        }
    }

    public interface RemindPasswordDialogListener {
        /**
         * Declares the callback that openers of this dialog must implement, taking the login
         * string.
         */
        void onRemindPassword(String login);
    }
}
