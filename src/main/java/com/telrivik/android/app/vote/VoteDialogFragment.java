/*
 * Shows one poll for an event in a dialog, lets the user pick a radio answer or type text, and
 * submits it. onCreateDialog inflates the layout, binds the views and starts loading through
 * Model.getPoll. The reply builds the answer controls and pre-fills any earlier answer, then
 * dataLoaded reveals the buttons. The send button calls vote, which posts through Model.vote, and
 * toast reports the outcome and closes the dialog. Fields filled while loading (question type,
 * poll id, answer views) are read later by vote, so voting relies on the load having finished.
 */
package com.telrivik.android.app.vote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the event id that onCreate reads back; its string
     * value matters only as that key.
     */
    private static final String KEY_ID_EVENT = "POLL_ID";

    private Button mCancelBtn;
    private Button mSendBtn;
    private RadioGroup mAnswersGroup;
    private TextView mQuestion;
    private LinearLayout mButtons;
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private EditText mEdit;
    private ProgressBar mProgress;
    /**
     * Event id sent as id_event both when loading the poll and when voting.
     */
    private String mId;
    private ArrayList<Object> mAnswers;
    private String mQuestionText;
    /**
     * Either "radio" or "textarea" in the replies getData handles; any other value leaves both
     * input views as the layout declares them.
     */
    private String mQuestionType;
    private String mPollId;

    public static VoteDialogFragment newInstance(String id) {
        VoteDialogFragment f = new VoteDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ID_EVENT, id);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getArguments().getString(KEY_ID_EVENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so the load callback in getData can inflate radio buttons, which needs onCreateView
        // to have run before the reply arrives.
        mInflater = inflater;
        mContainer = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.fragment_vote, null, false);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(rootView);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // Views must be bound before getData, which shows the progress bar at once and fills the
        // views when the reply comes.
        createViews(rootView);
        getData();

        return alertDialogBuilder.create();
    }

    private void getData() {
        mProgress.setVisibility(View.VISIBLE);
        Model model = new Model(getActivity());
        model.getPoll(mId, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                mAnswers = new ArrayList<>();
                JSONArray json;
                try {
                    json = new JSONArray(data);
                    // Only the first poll in the returned array is shown; an empty array or a
                    // missing key throws JSONException and ends in the error toast.
                    mQuestionText = json.getJSONObject(0).getString("question");
                    mQuestionType = json.getJSONObject(0).getString("type");
                    mPollId = json.getJSONObject(0).getString("id_poll");
                    if(mQuestionType.equals("radio")) {
                        mEdit.setVisibility(View.GONE);
                        mAnswersGroup.setVisibility(View.VISIBLE);
                        JSONArray answers = json.getJSONObject(0).getJSONArray("answers");
                        for (int i = 0; i < answers.length(); i++) {
                            JSONObject item = answers.getJSONObject(i);
                            int id = item.getInt("id_polls_answer");
                            String answer = item.getString("answer");
                            RadioButton radio = (RadioButton) mInflater.inflate(R.layout.radioitem_answer, mContainer, false);
                            radio.setText(answer);
                            // The server's answer id becomes the radio's view id, so vote can send
                            // getCheckedRadioButtonId directly; for example an answer with id 17
                            // yields a button with id 17.
                            radio.setId(id);
                            radio.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mSendBtn.setVisibility(View.VISIBLE);
                                }
                            });
                            mAnswersGroup.addView(radio);
                        }
                        // Send stays hidden until the user taps an option or an earlier answer is
                        // restored below, so vote is not reached with nothing checked.
                        mSendBtn.setVisibility(View.INVISIBLE);
                    } else if(mQuestionType.equals("textarea")) {
                        mEdit.setVisibility(View.VISIBLE);
                        mAnswersGroup.setVisibility(View.GONE);
                        mSendBtn.setVisibility(View.VISIBLE);
                    }

                    //check if user has voted
                    JSONArray user_answers = json.getJSONObject(0).getJSONArray("user_answer");
                    // A non-empty user_answer means this user voted before; its first entry
                    // restores the choice, matching a radio by comparing its id as text, for
                    // example "17" against String.valueOf(17).
                    if(user_answers.length() > 0) {
                        JSONObject user_item = user_answers.getJSONObject(0);
                        if(mQuestionType.equals("radio")) {
                            String search_for = user_item.getString("id_polls_answer");
                            for (int i = 0; i < mAnswersGroup.getChildCount(); i++) {
                                RadioButton radio = (RadioButton) mAnswersGroup.getChildAt(i);
                                if(String.valueOf(radio.getId()).equals(search_for)) {
                                    radio.setChecked(true);
                                    mSendBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if(mQuestionType.equals("textarea")) {
                            mEdit.setText(user_item.getString("answer"));
                            mSendBtn.setVisibility(View.VISIBLE);
                        }
                    }

                    dataLoaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed data is reported like a failed request: an error toast, then the
                    // dialog closes.
                    toast(false);
                }
            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                toast(false);
            }
        });

    }

    /**
     * Runs only after a successful parse; setting the send listener again here replaces the one
     * from attachEvents with one that also calls vote.
     */
    private void dataLoaded() {
        mProgress.setVisibility(View.GONE);
        mButtons.setVisibility(View.VISIBLE);
        mQuestion.setText(mQuestionText);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vote();
            }
        });

    }

    private void createViews(View view) {
        mCancelBtn = (Button) view.findViewById(R.id.buttonCancelRemind);
        mSendBtn = (Button) view.findViewById(R.id.buttonRemind);
        mQuestion = (TextView) view.findViewById(R.id.pollQuestion);
        mButtons = (LinearLayout) view.findViewById(R.id.buttonContainer);
        mAnswersGroup = (RadioGroup) view.findViewById(R.id.radioAnswers);
        mEdit = (EditText) view.findViewById(R.id.edit);
        mProgress = (ProgressBar) view.findViewById(R.id.loadingPanel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has bound the buttons, so the listeners can be attached here
        // without null views.
        attachEvents();
    }

    private void attachEvents() {
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    private void vote() {
        String answer;
        String text;
        // Radio polls send the checked answer id with empty text; text polls send answer id "0"
        // with the typed text. getCheckedRadioButtonId returns -1 when nothing is checked.
        if(mQuestionType.equals("radio")) {
            answer = String.valueOf(mAnswersGroup.getCheckedRadioButtonId());
            text = "";
        } else {
            answer = "0";
            text = mEdit.getText().toString();
        }
        Model model = new Model(getActivity());
        // mPollId comes from the loaded poll, so this call only makes sense after the reply in
        // getData was parsed.
        model.vote(mId, mPollId ,answer, text, new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                Log.d("vote", data);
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
     * Success and failure both end by dismissing the dialog, so a failed load also closes it
     * rather than leaving an empty form.
     */
    private void toast(boolean action) {
        // A reply that arrives after the dialog was closed has nothing left to show.
        if (!isAdded() || getDialog() == null) return;
        //make toast for success or error
        if(action) {
            Toast.makeText(getActivity(), getString(R.string.toast_vote_complete), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_toast_vote), Toast.LENGTH_SHORT).show();
        }
        getDialog().dismiss();
    }
}
