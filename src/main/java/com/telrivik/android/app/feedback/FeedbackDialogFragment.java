/*
 * Shows a dialog where the user types feedback and sends it through the feedback Model.
 * onCreateDialog inflates the layout and binds the widget fields. onActivityCreated runs later and
 * attaches the click handlers that use those fields. Pressing send swaps the form for a progress
 * bar and starts the request; whichever listener fires then shows a success or error toast and
 * dismisses the dialog, while cancel only dismisses it.
 */
package com.telrivik.android.app.feedback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

/**
 * Feedback sending dialog fragment
 */
public class FeedbackDialogFragment extends DialogFragment {

    /* Widgets */
    private EditText feedback;
    private Button buttonCancel;
    private Button buttonSend;
    private ProgressBar feedbackPB;
    private LinearLayout feedbackLL;

    /**
     * Attaches an empty argument Bundle; nothing in this class reads any arguments from it.
     */
    public static FeedbackDialogFragment newInstance(){
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public FeedbackDialogFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null root because the AlertDialog becomes the parent once setView
        // attaches the view.
        View view = inflater.inflate(R.layout.dialog_fragment_feedback, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Fields must be bound here, before onActivityCreated calls attachEvents, or the listeners
        // would be set on null buttons.
        createViews(view);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachEvents();
    }

    private void attachEvents(){
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    /**
     * Links widgets in layout to the Java instances.
     */
    private void createViews(View v){
        feedback = (EditText)v.findViewById(R.id.feedbackInputET);
        buttonCancel = (Button)v.findViewById(R.id.feedbackCancelB);
        buttonSend = (Button)v.findViewById(R.id.feedbackSendB);
        feedbackPB = (ProgressBar)v.findViewById(R.id.feedbackPB);
        feedbackLL = (LinearLayout)v.findViewById(R.id.feedbackLL);
    }

    /**
     * Send a feedback and handle errors and success.
     */
    private void sendFeedback(){
        // The form is made INVISIBLE rather than GONE, so it keeps its space and the dialog keeps
        // its size while the progress bar shows.
        feedbackPB.setVisibility(View.VISIBLE);
        feedbackLL.setVisibility(View.INVISIBLE);

        Model model = new Model(getActivity());
        // The text is sent as typed. Both outcomes end in toast, which closes the dialog, so
        // nothing here turns the form back on.
        model.sendFeedback(feedback.getText().toString(), new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                toast(true);
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                toast(false);
            }
        });
    }

    /**
     * A true action picks the success message and false picks the error message.
     */
    private void toast(boolean action){
        // A reply that arrives after the dialog was closed has nothing left to show.
        if (!isAdded() || getDialog() == null) return;
        if (action)
            Toast.makeText(getActivity(), getString(R.string.toast_feedback_ok), Toast.LENGTH_SHORT)
                    .show();
        else
            Toast.makeText(getActivity(), getString(R.string.error_toast_feedback), Toast.LENGTH_SHORT)
                    .show();

        // The dialog closes after either toast, so one send attempt ends the dialog whether it
        // worked or not.
        getDialog().dismiss();
    }
}
