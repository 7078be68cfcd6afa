/*
 * Runs a contest questionnaire: all questions are read from the questions provider and shown one
 * at a time, either as radio choices or as a photo to take or pick. Each answer is saved at once
 * as a row in the answers provider, keyed by question id. popQuestion moves the shared questions
 * cursor to mCurrentQuestion and rebuilds the screen. showSummary opens only when the number of
 * answer rows for the contest equals the number of questions. Send then uploads the answers one by
 * one through a callback chain and finally sets CONTEST_HAS_USER_ANSWERED in the default
 * SharedPreferences, which makes later restores show the thanks screen. Position, screen type,
 * photo path and the in-memory answer maps survive recreation through the Bundle, with the maps
 * stored as their toString text and parsed back by reworkStrings.
 */
package com.telrivik.android.app.competition;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * Competition Questions
 *
 */

public class CompetitionQuestionFragment extends Fragment {

    /**
     * The two request codes only have to differ so that onActivityResult can tell a camera result
     * from a gallery pick.
     */
    private static final int REQUEST_TAKE_PHOTO = 100;
    private static final int REQUEST_SELECT_PHOTO = 200;
    public static final String SAVED_CURRENT_QUESTION = "SAVED_CURRENT_QUESTION";
    private static final String SAVED_CURRENT_ANSERS_LIST = "SAVED_CURRENT_ANSERS_LIST";
    private static final String SAVED_CURRENT_ANSERS_FULL_LIST = "SAVED_CURRENT_ANSERS_FULL_LIST";
    private static final String SAVED_CURRENT_SCREEN_TYPE = "SAVED_CURRENT_SCREEN_TYPE";
    private static final String SAVED_CURRENT_PHOTO_PATH = "SAVED_CURRENT_PHOTO_PATH";
    /**
     * Argument key whose value becomes mViewType; the value "summary" opens the fragment on the
     * thanks screen instead of the first question.
     */
    public static final String COMPETITION_QUESTION_TYPE = "COMPETITION_QUESTION_TYPE";
    private static String mQuestionType;
    /**
     * Holds the last photo as a "file:" or "content:" URI string. For the camera it is set before
     * the capture starts, so it must survive recreation until onActivityResult reads it.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Queried once with no selection, so cursor positions 0 to count-1 are the question indexes
     * used by mCurrentQuestion and mSendQuestion.
     */
    private Cursor mQuestionsCursor;
    private TextView mQuestion, mQuestionInfo, mQuestionCounter;
    private Button mButtonNext, mButtonPrev, mButtonFinish, mButtonCorrectAnswers, mButtonTake, mButtonSend, mButtonGet;
    /**
     * mCurrentQuestion is a zero-based cursor position. mAllQuestionsCount stays 0 when the cursor
     * is null or empty. mSendQuestion is the position of the next answer to upload.
     */
    private int mCurrentQuestion, mAllQuestionsCount, mSendQuestion;
    private RadioGroup mAnswers;
    /**
     * Maps a question index to the checked radio id. mAnswersFullList maps the index to the answer
     * as text: a radio id or a photo URI string. Both keep insertion order and are saved with
     * toString.
     */
    private LinkedHashMap<Number, Number> mAnswersList;
    private LinkedHashMap<Number, String> mAnswersFullList;
    /**
     * Read from the "CONTEST_ID" preference with a default of 0, written into every answer row,
     * and used to filter mAnswersCursor.
     */
    private long mContestID;
    private LinearLayout mPictureLayout, mNavigationLayout, mProgress;
    private TextView mCompetitionSummary, mProgressText;
    /**
     * Text for the thanks screen and for the end of sending. It is chosen by CONTEST_STATUS and
     * left as it was for statuses other than CLOSED and STARTED.
     */
    private String mThanks;
    private ImageView mPictureContainer, mPhoto, mLogo;
    /**
     * Answer rows of the current contest. It is queried again before every summary so that the
     * count includes answers saved since.
     */
    private Cursor mAnswersCursor;
    /**
     * Kept from onCreateView so popQuestion can inflate radio buttons with the same inflater and
     * parent.
     */
    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    /**
     * id_contests_question of the question on screen, used as the key of its answer row.
     */
    private String mCurrentQuestionID = "";
    private String mViewType = "";
    /**
     * One of "question", "summary" or "thanks". It is saved so that updateView can return to the
     * same screen.
     */
    private String mCurrentScreenType = "question";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_details, menu);
    }

    /**
     * Passing "summary" opens the fragment straight on the thanks screen; any other value starts
     * at the first question.
     */
    public static CompetitionQuestionFragment newInstance(String mQuestionType) {
        Bundle args = new Bundle();
        args.putString(COMPETITION_QUESTION_TYPE, mQuestionType);
        CompetitionQuestionFragment fragment = new CompetitionQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cursor stays open for the fragment's life. Its row order, as returned by the
        // provider, defines the question numbering.
        mQuestionsCursor = getActivity().getContentResolver()
                .query(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null, null, null);
        // The contest id must be read before refreshAnswersCursor, because that query filters on
        // it.
        mContestID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("CONTEST_ID", 0);

        refreshAnswersCursor();
        if (mQuestionsCursor != null && mQuestionsCursor.getCount() > 0) {
            mAllQuestionsCount = mQuestionsCursor.getCount();
        }
        if (getArguments() != null) {
            mViewType = getArguments().getString(COMPETITION_QUESTION_TYPE);
        }
        // The same values are read again in onCreateView, which runs after this method on
        // recreation.
        if (savedInstanceState != null) {
            mCurrentQuestion = savedInstanceState.getInt(SAVED_CURRENT_QUESTION);
            mCurrentScreenType = savedInstanceState.getString(SAVED_CURRENT_SCREEN_TYPE);
            mCurrentPhotoPath = savedInstanceState.getString(SAVED_CURRENT_PHOTO_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_competition_question, container, false);
        mInflater = inflater;
        mContainer = container;
        // Defaults to the question screen; on restore it is replaced by the saved screen type
        // further down.
        mCurrentScreenType = "question";
        // mThanks must be set before any screen is built, because showThanks and the end of
        // sending display it.
        getDataFromSharedPreference();
        createViews(rootView);
        // Restore path: the maps are rebuilt from their saved text, then updateView picks the
        // screen.
        if (savedInstanceState != null) {
            mAnswersList = new LinkedHashMap<>();
            mAnswersFullList = new LinkedHashMap<>();
            mCurrentQuestion = savedInstanceState.getInt(SAVED_CURRENT_QUESTION);
            if (savedInstanceState.getString(SAVED_CURRENT_ANSERS_LIST) != null) {
                reworkStrings(savedInstanceState.getString(SAVED_CURRENT_ANSERS_LIST), "mAnswersList");
            }
            if (savedInstanceState.getString(SAVED_CURRENT_ANSERS_FULL_LIST) != null) {
                reworkStrings(savedInstanceState.getString(SAVED_CURRENT_ANSERS_FULL_LIST), "mAnswersFullList");
            }
            if (savedInstanceState.getString(SAVED_CURRENT_SCREEN_TYPE) != null) {
                mCurrentScreenType = savedInstanceState.getString(SAVED_CURRENT_SCREEN_TYPE);
            }
            updateView();
        } else {
            mAnswersList = new LinkedHashMap<>();
            mAnswersFullList = new LinkedHashMap<>();
            // Fresh start: empty maps, then the thanks screen for the "summary" view type or
            // question 0 otherwise.
            if (mViewType.equals("summary")) {
                showThanks();
            } else {
                showCompetition(0);
            }
        }
        // Listeners are attached after the first screen is drawn. Radio buttons get their own
        // listeners in popQuestion.
        attachEvents();
        return rootView;
    }

    /**
     * Parses the text of LinkedHashMap.toString back into a map. For "{0=12, 1=15}" the braces are
     * cut, giving "0=12, 1=15", which splits into "0=12" and " 1=15". The key " 1" loses its
     * spaces and becomes 1, and the value is "15". currentData picks the field to fill; any other
     * name changes nothing.
     */
    private void reworkStrings(String stringToDeal, String currentData) {
        String stringToEvaluate = stringToDeal.substring(1, stringToDeal.length() - 1);
        String[] keyValuePairs = stringToEvaluate.split(",");
        String quesID, answID;

        // An empty map was saved as "{}" and leaves the field with the empty map the caller just
        // assigned.
        if (!stringToEvaluate.isEmpty()) {
            if (currentData.equals("mAnswersList")) {
                mAnswersList = new LinkedHashMap<>();
                for (int i = 0; i < keyValuePairs.length; i++) {
                    quesID = keyValuePairs[i].substring(0, keyValuePairs[i].indexOf("=")).replaceAll(" ", "");
                    answID = keyValuePairs[i].substring(keyValuePairs[i].indexOf("=") + 1, keyValuePairs[i].length());
                    // Radio answers are stored as integers, so both sides are parsed. In the full
                    // list below the value stays as text, because it may be a photo URI.
                    mAnswersList.put(Integer.parseInt(quesID), Integer.parseInt(answID));
                }
            } else if (currentData.equals("mAnswersFullList")) {
                mAnswersFullList = new LinkedHashMap<>();
                for (int i = 0; i < keyValuePairs.length; i++) {
                    quesID = keyValuePairs[i].substring(0, keyValuePairs[i].indexOf("=")).replaceAll(" ", "");
                    answID = keyValuePairs[i].substring(keyValuePairs[i].indexOf("=") + 1, keyValuePairs[i].length());
                    mAnswersFullList.put(Integer.parseInt(quesID), answID);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The maps go in as toString text, which reworkStrings reads back in onCreateView.
        outState.putInt(SAVED_CURRENT_QUESTION, mCurrentQuestion);
        if(mAnswersList != null) {
            outState.putString(SAVED_CURRENT_ANSERS_LIST, mAnswersList.toString());
        }
        if(mAnswersFullList != null){
            outState.putString(SAVED_CURRENT_ANSERS_FULL_LIST, mAnswersFullList.toString());
        }
        if(mCurrentScreenType != null){
            outState.putString(SAVED_CURRENT_SCREEN_TYPE, mCurrentScreenType);
        }
        // The camera writes to this path while the fragment may be recreated.
        outState.putString(SAVED_CURRENT_PHOTO_PATH, mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns to the saved screen only when the fragment was not opened as a summary and the
     * contest is not marked answered; otherwise it shows thanks. A saved type of "thanks" matches
     * neither inner branch, so the views stay as createViews left them.
     */
    private void updateView() {
        if (!mViewType.equals("summary") &&
                !(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_HAS_USER_ANSWERED", "").equals("true"))) {
            if (mCurrentScreenType.equals("summary")) {
                showSummary();
            } else if (mCurrentScreenType.equals("question")) {
                showCompetition(mCurrentQuestion);
            }
        } else {
            showThanks();
        }
    }

    /**
     * Chooses mThanks by CONTEST_STATUS: the closed description for "CLOSED", the outcome
     * description for "STARTED".
     */
    private void getDataFromSharedPreference() {
        Log.d("getDatafrom", PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_STATUS", ""));
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_STATUS", "").equals("CLOSED")) {
            mThanks = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_CLOSED_DESCRIPTION", "");
        } else if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_STATUS", "").equals("STARTED")) {
            mThanks = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_OUTCOME_DESCRIPTION", "");
        }
    }

    /**
     * Looks up all views and hides the ones that belong to the summary, sending, photo and finish
     * states. The show methods make them visible again as needed.
     */
    private void createViews(ViewGroup rootView) {
        mQuestion = (TextView) rootView.findViewById(R.id.competitionQuestion);
        mQuestionInfo = (TextView) rootView.findViewById(R.id.competitionQuestionInfo);
        mButtonNext = (Button) rootView.findViewById(R.id.buttonNext);
        mButtonPrev = (Button) rootView.findViewById(R.id.buttonPrev);
        mButtonFinish = (Button) rootView.findViewById(R.id.buttonFinish);
        mButtonTake = (Button) rootView.findViewById(R.id.buttonTakePicture);
        mButtonGet = (Button) rootView.findViewById(R.id.buttonGetPicture);
        mButtonSend = (Button) rootView.findViewById(R.id.buttonSend);
        mButtonCorrectAnswers = (Button) rootView.findViewById(R.id.buttonCorrectAnswers);
        mAnswers = (RadioGroup) rootView.findViewById(R.id.competitionAnswers);
        mQuestionCounter = (TextView) rootView.findViewById(R.id.questionCounter);
        mPictureLayout = (LinearLayout) rootView.findViewById(R.id.pictureLL);
        mNavigationLayout = (LinearLayout) rootView.findViewById(R.id.quizNaviLL);
        mCompetitionSummary = (TextView) rootView.findViewById(R.id.competitionSummary);
        mPictureContainer = (ImageView) rootView.findViewById(R.id.pictureContainer);
        mPhoto = (ImageView) rootView.findViewById(R.id.photo);
        mLogo = (ImageView) rootView.findViewById(R.id.competitionLogo);
        mProgress = (LinearLayout) rootView.findViewById(R.id.sendingProgress);
        mProgressText = (TextView) rootView.findViewById(R.id.progressText);
        mProgress.setVisibility(View.GONE);
        mCompetitionSummary.setVisibility(View.GONE);
        mButtonSend.setVisibility(View.GONE);
        mButtonCorrectAnswers.setVisibility(View.GONE);
        mPictureLayout.setVisibility(View.GONE);
        mQuestionInfo.setVisibility(View.GONE);
        mButtonFinish.setVisibility(View.GONE);
    }

    /**
     * Sets the index first, then calls popQuestion with 0, which shows that question without
     * stepping.
     */
    private void showCompetition(int questionToShow) {
        mLogo.setVisibility(View.GONE);
        mCurrentQuestion = questionToShow;
        popQuestion(0);
    }

    private void attachEvents() {
        mButtonTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        mButtonGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicture();
            }
        });
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popQuestion(1);
            }
        });
        mButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popQuestion(-1);
            }
        });
        mButtonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSummary();
            }
        });
        // Leaves the summary for question 0 and makes visible again the views that showSummary
        // hid, so the user can change answers.
        mButtonCorrectAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationLayout.setVisibility(View.VISIBLE);
                mPictureContainer.setVisibility(View.VISIBLE);
                mButtonSend.setVisibility(View.GONE);
                mAnswers.setVisibility(View.VISIBLE);
                mButtonGet.setVisibility(View.VISIBLE);
                mButtonTake.setVisibility(View.VISIBLE);
                mCompetitionSummary.setVisibility(View.GONE);
                mLogo.setVisibility(View.GONE);
                mButtonCorrectAnswers.setVisibility(View.GONE);
                mCurrentQuestion = 0;
                popQuestion(0);
            }
        });
        // Starts the upload from the first question and hides everything but the progress area
        // while the chain runs.
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSendQuestion = 0;
                mProgress.setVisibility(View.VISIBLE);
                mButtonSend.setVisibility(View.GONE);
                mPictureContainer.setVisibility(View.GONE);
                mCompetitionSummary.setVisibility(View.GONE);
                mAnswers.setVisibility(View.GONE);
                mQuestion.setVisibility(View.GONE);
                mLogo.setVisibility(View.GONE);
                mButtonCorrectAnswers.setVisibility(View.GONE);
                sendAnswers();
            }
        });
    }

    /**
     * Sends one answer per call. The success callback increments mSendQuestion and calls back in,
     * so answers go out one at a time in cursor order. On failure the chain stops there with a
     * message and the summary comes back, and the contest is not marked as answered.
     */
    private void sendAnswers() {
        // End of the chain. With zero questions this is reached on the first call, and the contest
        // is marked answered at once.
        if (mSendQuestion >= mQuestionsCursor.getCount()) {
            mProgress.setVisibility(View.GONE);
            mCompetitionSummary.setVisibility(View.VISIBLE);
            mCompetitionSummary.setText(mThanks);
            mLogo.setVisibility(View.VISIBLE);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sp.edit().putString("CONTEST_HAS_USER_ANSWERED", "true").apply();
        } else {
            // A new Model is built for each answer; results arrive through the listener callbacks
            // below.
            Model apiModel = new Model(getActivity());
            // Answer rows are stored in answering order, so the row of question n is found by its
            // question id.
            mQuestionsCursor.moveToPosition(mSendQuestion);
            String questionToSend = mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("id_contests_question"));
            mAnswersCursor.moveToFirst();
            // Scans forward from the first answer row until the row's question id matches the
            // question being sent.
            while (!mAnswersCursor.getString(mAnswersCursor.getColumnIndex("id_contests_question")).equals(questionToSend)) {
                mAnswersCursor.moveToNext();
            }
            final String answerToSend = mAnswersCursor.getString(mAnswersCursor.getColumnIndex("answers"));
            // mSendQuestion is zero-based, so while the third of five answers is sent the text
            // ends in ": 3 / 5".
            mProgressText.setText(getResources().getString(R.string.c_competition_sending) + ": " + (mSendQuestion + 1)+" / "+mQuestionsCursor.getCount());
            // Radio answers send the stored answer id. Any other type treats the stored value as a
            // photo URI and sends it after Utils.encode.
            if (mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("type")).equals("radio")) {
                apiModel.sendRadioAnswer(questionToSend, answerToSend, new OnDataReceivedListener<String>() {
                    @Override
                    public void onDataReceived(String data) {
                        sendingDataSuccess(data);
                    }
                }, new OnDataFailureListener() {
                    @Override
                    public void onFailure(com.telrivik.android.utils.api.Error error) {
                        sendingDataFailed(error.toString());
                    }
                });
            } else {
                String encodedPhoto = Utils.encode(getActivity(), answerToSend);
                apiModel.sendFileAnswer(questionToSend, encodedPhoto, new OnDataReceivedListener<String>() {
                    @Override
                    public void onDataReceived(String data) {
                        sendingDataSuccess(data);
                    }
                }, new OnDataFailureListener() {
                    @Override
                    public void onFailure(com.telrivik.android.utils.api.Error error) {
                        sendingDataFailed(error.toString());
                    }
                });
            }
        }
    }

    /**
     * Reads the preferences again so the text matches the current contest status, loads the
     * contest image into the logo, and hides all question and photo views.
     */
    private void showThanks() {
        getDataFromSharedPreference();
        mNavigationLayout.setVisibility(View.GONE);
        mPictureContainer.setVisibility(View.GONE);
        mButtonGet.setVisibility(View.GONE);
        mButtonTake.setVisibility(View.GONE);
        mQuestion.setVisibility(View.GONE);
        mAnswers.setVisibility(View.GONE);
        mLogo.setVisibility(View.VISIBLE);
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_IMAGE_URL", ""), mLogo);
        mCompetitionSummary.setVisibility(View.VISIBLE);
        mCompetitionSummary.setText(mThanks);
        mCurrentScreenType = "thanks";
    }

    /**
     * A null activity means the fragment was detached while the request was running. The chain
     * stops here, so no views or resources are touched.
     */
    private void sendingDataSuccess(String result) {
        if (getActivity() == null) {
            return;
        }
        mSendQuestion++;
        sendAnswers();
    }

    /**
     * Stops the chain after the first failed answer. showSummary counts the answer rows again and
     * shows the Send button for another try.
     */
    private void sendingDataFailed(String result) {
        Log.d("SendingError", result);
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.c_competition_send_failed), Toast.LENGTH_LONG).show();
        mProgress.setVisibility(View.GONE);
        mQuestion.setVisibility(View.VISIBLE);
        showSummary();
    }

    /**
     * The LIKE filter compares the contest id as text, so only rows of this contest are counted
     * and sent.
     */
    private void refreshAnswersCursor() {
        mAnswersCursor = getActivity().getContentResolver()
                .query(TelrivikContract.AnswersEntry.CONTENT_URI, null,
                        "id_contest LIKE ? ",
                        new String[]{String.valueOf(mContestID)}, null);
    }

    /**
     * Opens only when the number of answer rows equals the number of questions. For example, 5
     * questions with 4 saved answers shows the c_competition_null toast and stays on the question.
     * Only counts are compared, not which questions have rows.
     */
    private void showSummary() {
        refreshAnswersCursor();
        Log.d("showSummary", mAnswersCursor.getCount() + " " + mQuestionsCursor.getCount());
        if (mAnswersCursor.getCount() == mQuestionsCursor.getCount()) {
            mCurrentScreenType = "summary";
            mNavigationLayout.setVisibility(View.GONE);
            mPictureContainer.setVisibility(View.GONE);
            mButtonGet.setVisibility(View.GONE);
            mButtonTake.setVisibility(View.GONE);
            mButtonSend.setVisibility(View.VISIBLE);
            mAnswers.setVisibility(View.GONE);
            mPhoto.setVisibility(View.GONE);
            mCompetitionSummary.setVisibility(View.VISIBLE);
            mLogo.setVisibility(View.VISIBLE);
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CONTEST_IMAGE_URL", ""), mLogo);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // On the summary the question text view shows the contest title instead.
            mQuestion.setText(sp.getString("CONTEST_TITLE", ""));
            mButtonCorrectAnswers.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.c_competition_null), Toast.LENGTH_LONG).show();
        }
    }

    //Photo routines

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result uses the path that createImageFile set before launch. A gallery result
        // first resolves its path through getPhotoNameAndPath. In both cases the path is stored in
        // mAnswersFullList under the current index, saved as the answer row, and shown as a
        // preview.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (mCurrentPhotoPath != null) {
                        mAnswersFullList.put(mCurrentQuestion, mCurrentPhotoPath);
                        updateAnswersListWithPhoto(mCurrentPhotoPath);
                        setPhotoFromURI(Uri.parse(mCurrentPhotoPath));
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_cancelled),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_SELECT_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen image's content URI as the intent data.
                    Uri selectedImage = data.getData();
                    getPhotoNameAndPath(selectedImage);
                    if (mCurrentPhotoPath != null) {
                        mAnswersFullList.put(mCurrentQuestion, mCurrentPhotoPath);
                        updateAnswersListWithPhoto(mCurrentPhotoPath);
                        setPhotoFromURI(Uri.parse(mCurrentPhotoPath));
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_cancelled),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The URI string is the fallback. It is replaced by the MediaStore DATA column when the
     * provider returns a non-null file path. A bare path gets a scheme: "/sdcard/a.jpg" becomes
     * "file:/sdcard/a.jpg", while a "content:" URI is kept as it is.
     */
    private void getPhotoNameAndPath(Uri selectedImage) {
        mCurrentPhotoPath = selectedImage.toString();

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                if (picturePath != null) {
                    mCurrentPhotoPath = picturePath;
                }
            }
            cursor.close();
        }
        if (!mCurrentPhotoPath.startsWith("file:") && !mCurrentPhotoPath.startsWith("content:")) {
            mCurrentPhotoPath = "file:" + mCurrentPhotoPath;
        }
    }

    /**
     * Decodes the image through Utils.decodeFile and shows it in the answer preview.
     */
    private void setPhotoFromURI(Uri uri) {
        mPictureContainer.setImageBitmap(Utils.decodeFile(getActivity(), uri, 512));
    }

    /**
     * Opens an image picker on external media; the result arrives in onActivityResult as
     * REQUEST_SELECT_PHOTO.
     */
    private void getPicture() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_SELECT_PHOTO);
    }

    /**
     * Does nothing when no app can handle the capture intent. Otherwise the target file is
     * prepared first, so EXTRA_OUTPUT points at it and mCurrentPhotoPath is set before the camera
     * runs.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a name such as "JPEG_<millis>.jpg" in the public Pictures folder. Only the File
     * object is made here; the camera app writes the file. The path is stored with a "file:"
     * prefix so it parses back as a URI.
     */
    private File createImageFile() throws IOException {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * whatToDo steps the index: 1 moves to the next question, -1 to the previous one, and 0 shows
     * the current one again. The index is then clamped to 0..mAllQuestionsCount. From index 2, a 1
     * shows index 3, displayed as "4 / n".
     */
    private void popQuestion(int whatToDo) {
        mCurrentScreenType = "question";
        // The check is cleared before the buttons are removed. Removing at index 0 a saved number
        // of times empties the group, because the remaining children shift down each time.
        mAnswers.clearCheck();

        int answersLength = mAnswers.getChildCount();
        for (int i = 0; i < answersLength; i++) {
            mAnswers.removeViewAt(0);
        }

        if (whatToDo == 1) {
            mCurrentQuestion++;
        } else if (whatToDo == -1) {
            mCurrentQuestion--;
        }
        if (mCurrentQuestion < 0) {
            mCurrentQuestion = 0;
        } else if (mCurrentQuestion > mAllQuestionsCount) {
            mCurrentQuestion = mAllQuestionsCount;
        }

        mQuestionsCursor.moveToPosition(mCurrentQuestion);
        mCurrentQuestionID = mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("id_contests_question"));
        String newQuestion = mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("question"));
        String newQuestionType = mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("type"));
        String photoUrl = mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("image_url"));
        // The image_url column holds the text "null" when a question has no image; the old image
        // is then cleared and hidden.
        if (!photoUrl.equals("null")) {
            Log.d("Competition", "photo" + photoUrl);
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(photoUrl, mPhoto);
            mPhoto.setVisibility(View.VISIBLE);
        } else {
            mPhoto.setImageDrawable(null);
            mPhoto.setVisibility(View.GONE);
        }

        mQuestion.setText(newQuestion);
        mQuestionCounter.setText((mCurrentQuestion + 1) + " / " + mAllQuestionsCount);

        // The answers column holds a JSON array of objects with "answer" and
        // "id_contests_questions_answer". That id becomes the RadioButton's view id, so the
        // checked id of the group is the answer id.
        if (newQuestionType.equals("radio")) {
            mPictureLayout.setVisibility(View.GONE);
            JSONArray answers_array = null;
            try {
                answers_array = new JSONArray(mQuestionsCursor.getString(mQuestionsCursor.getColumnIndex("answers")));
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }

            for (int i = 0; i < answers_array.length(); i++) {
                RadioButton radio = (RadioButton) mInflater.inflate(R.layout.radioitem_answer, mContainer, false);
                try {
                    radio.setText(answers_array.getJSONObject(i).getString("answer"));
                    radio.setId(answers_array.getJSONObject(i).getInt("id_contests_questions_answer"));
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
                // Every click saves the answer at once, so navigation needs no separate save step.
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateAnswersList();
                    }
                });
                mAnswers.addView(radio);
            }
        } else {
            // The photo preview comes first from the in-memory map, keyed by question index. A
            // stored answer row found below can replace it.
            if (mAnswersFullList.get(mCurrentQuestion) == null) {
                mPictureContainer.setImageDrawable(null);
            } else {
                setPhotoFromURI(Uri.parse(mAnswersFullList.get(mCurrentQuestion)));
            }
            mPictureLayout.setVisibility(View.VISIBLE);
        }

        // On the first question Prev is INVISIBLE, so it keeps its space. On the last one Finish
        // replaces Next. With a single question, index 0 is also the last, so Prev ends up
        // visible.
        mButtonNext.setVisibility(View.VISIBLE);
        if (mCurrentQuestion > 0) {
            mButtonPrev.setVisibility(View.VISIBLE);
        } else {
            mButtonPrev.setVisibility(View.INVISIBLE);
        }
        if (mCurrentQuestion == mAllQuestionsCount - 1) {
            mButtonNext.setVisibility(View.GONE);
            mButtonPrev.setVisibility(View.VISIBLE);
            mButtonFinish.setVisibility(View.VISIBLE);
        } else {
            mButtonFinish.setVisibility(View.GONE);
        }

        // A saved answer row for this question restores the screen: a radio answer checks the
        // button whose id matches, and a photo answer reloads the preview from its stored URI.
        Cursor localDBCursor = getActivity().getContentResolver().query(TelrivikContract.AnswersEntry.CONTENT_URI, null,
                "id_contests_question LIKE ? ", new String[]{String.valueOf(mCurrentQuestionID)}, null);
        int i = localDBCursor.getCount();

        if (i > 0) {
            Cursor questionCursor = getActivity().getContentResolver()
                    .query(TelrivikContract.AnswersEntry.CONTENT_URI, null, "id_contests_question LIKE ? ",
                            new String[]{String.valueOf(mCurrentQuestionID)}, null);
            questionCursor.moveToFirst();
            String answerType = questionCursor.getString(questionCursor.getColumnIndex("type"));
            int answerId = questionCursor.getInt(questionCursor.getColumnIndex("answers"));
            if (answerType.equals("radio")) {
                for (int k = 0; k < mAnswers.getChildCount(); k++) {
                    RadioButton innerRadioButton;
                    if (mAnswers.getChildAt(k).getId() == answerId) {
                        innerRadioButton = (RadioButton) mAnswers.getChildAt(k);
                        innerRadioButton.setChecked(true);
                    }
                }
            } else if (answerType.equals("photo")) {
                setPhotoFromURI(Uri.parse(questionCursor.getString(questionCursor.getColumnIndex("answers"))));
            }
        }
    }

    /**
     * Stores the checked id in both maps under the current index, then writes it to the answer row
     * of the current question id.
     */
    private void updateAnswersList() {
        int val = mAnswers.getCheckedRadioButtonId();
        mAnswersList.put(mCurrentQuestion, val);
        mAnswersFullList.put(mCurrentQuestion, String.valueOf(val));

        Uri answerUri = TelrivikContract.AnswersEntry.CONTENT_URI;
        ContentValues answerValues = new ContentValues();

        answerValues.put("id_contest", mContestID);
        answerValues.put("id_contests_question", mCurrentQuestionID);
        answerValues.put("answers", val);
        answerValues.put("type", "radio");
        Cursor localDBCursor = getActivity().getContentResolver().query(TelrivikContract.AnswersEntry.CONTENT_URI, null,
                "id_contests_question LIKE ? ", new String[]{String.valueOf(mCurrentQuestionID)}, null);
        int i = localDBCursor.getCount();

        // Inserts when no row exists for this question id yet; otherwise the row is updated.
        Boolean forInsert = i == 0 ? true : false;

        updateOrInsert(forInsert, answerUri, answerValues, "id_contests_question LIKE ? ", new String[]{
                String.valueOf(mCurrentQuestionID)});
    }
    /**
     * Works the same way as updateAnswersList, but stores the photo URI string with type "photo",
     * which sendAnswers later encodes and uploads.
     */
    private void updateAnswersListWithPhoto(String val) {
        Uri answerUri = TelrivikContract.AnswersEntry.CONTENT_URI;
        ContentValues answerValues = new ContentValues();
        answerValues.put("id_contest", mContestID);
        answerValues.put("id_contests_question", mCurrentQuestionID);
        answerValues.put("answers", val);
        answerValues.put("type", "photo");
        Cursor localDBCursor = getActivity().getContentResolver().query(TelrivikContract.AnswersEntry.CONTENT_URI, null,
                "id_contests_question LIKE ? ", new String[]{String.valueOf(mCurrentQuestionID)}, null);
        int i = localDBCursor.getCount();

        Boolean forInsert = i == 0 ? true : false;

        updateOrInsert(forInsert, answerUri, answerValues, "id_contests_question LIKE ? ", new String[]{
                String.valueOf(mCurrentQuestionID)});
    }
    /**
     * An update that matches no rows falls back to an insert, so a row removed after the caller's
     * count query is still written.
     */
    private void updateOrInsert(boolean ifInsert, Uri uri, ContentValues values, String selection, String[] args) {
        Log.d("updateAnswersList", ifInsert + " " + args);
        if (ifInsert) {
            getActivity().getContentResolver().insert(uri, values);
        } else {
            int updated_rows_count = getActivity().getContentResolver().update(uri, values, selection, args);
            if (updated_rows_count == 0) {
                getActivity().getContentResolver().insert(uri, values);
            }
        }
    }
}
