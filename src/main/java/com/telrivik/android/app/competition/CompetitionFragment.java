/*
 * Shows the contest entry screen. It fetches contest details from the server, caches each field in
 * default SharedPreferences, syncs the contest questions into the content provider, then reads the
 * cached values back to fill the title, description and join button. onAttach must supply the
 * activity's FragmentManagerListener, createViews binds and hides the views, and onActivityCreated
 * starts the fetch whose callback decides what becomes visible. Depending on status, and on
 * whether the contest is closed or already answered, it stays here or swaps to the question
 * summary. The join button opens the questions when logged in and the login form otherwise.
 */
package com.telrivik.android.app.competition;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionFragment extends Fragment {


    //labels for shared preferences with data
    public static final String CONTEST_ID = "CONTEST_ID";
    public static final String CONTEST_DESCRIPTION = "CONTEST_DESCRIPTION";
    public static final String CONTEST_TITLE = "CONTEST_TITLE";
    /**
     * Stored as the text "true" or "false"; updateView only reacts to the exact string "true", and
     * CompetitionLogin writes the same key.
     */
    public static final String CONTEST_HAS_USER_ANSWERED = "CONTEST_HAS_USER_ANSWERED";
    /**
     * updateView treats only the string "1" as closed; isClosed writes "1", while a fresh fetch
     * stores whatever text the server's is_closed field converts to.
     */
    public static final String CONTEST_IS_CLOSED = "CONTEST_IS_CLOSED";
    /**
     * Compared against "NOT_STARTED", "STARTED" and "CLOSED"; any other value leaves the title and
     * description unset.
     */
    public static final String CONTEST_STATUS = "CONTEST_STATUS";
    public static final String CONTEST_CLOSED_DESCRIPTION = "CONTEST_CLOSED_DESCRIPTION";
    public static final String CONTEST_OUTCOME_DESCRIPTION = "CONTEST_OUTCOME_DESCRIPTION";
    public static final String CONTEST_NOT_STARTED_DESCRIPTION = "CONTEST_NOT_STARTED_DESCRIPTION";
    public static final String CONTEST_RULES_URL = "CONTEST_RULES_URL";
    public static final String CONTEST_IMAGE_URL = "CONTEST_IMAGE_URL";
    public static final String CONTEST_IMAGE_ORIGINAL_SIZE = "CONTEST_IMAGE_ORIGINAL_SIZE";



    private TextView mCompetitionTitle, mCompetitionInfo, mCompetitionHeader;

    private Button mCompetitionBtn;
    private ImageView mLogo;
    private TextView mCompetitionRules;
    private ScrollView mAll;
    private LinearLayout mContent;

    /**
     * Snapshots of the cached status values, refreshed after each successful fetch and read by
     * updateView.
     */
    private String mCompetitionClosed, mCompetitionCompleted, mCompetitionStatus;

    /**
     * Filled from preferences by getDataFromSharedPreferences, so they stay null until the first
     * successful fetch reaches that step.
     */
    private String mCloseInfo, mDescriptionNotStarted, mDescription, mTitle, mRules, mLogoUrl;
    /**
     * Read once in createViews; the join button uses this captured value, so a login made
     * elsewhere shows only after the views are rebuilt.
     */
    private Boolean logged = false;
    /**
     * Host activity callback used for every screen change; set in onAttach before any view or
     * network callback can use it.
     */
    private FragmentManagerListener mFMListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFMListener = (FragmentManagerListener) activity;
        } catch (ClassCastException e){
            // Rethrown with the activity's name so a host that lacks the interface fails at attach
            // time rather than on the first navigation.
            throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_competition, container, false);

        createViews(v);
        return v;
    }

    /**
     * Must run before getFreshContestData's callback, which touches every view field bound here.
     */
    private void createViews(ViewGroup v) {
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        logged =  User.isLogged(getActivity());

        //all scroll view container
        mAll = (ScrollView) v.findViewById(R.id.joinContainer);
        //content, set visibility to visible after checking if it's closed
        mContent = (LinearLayout) v.findViewById(R.id.content);
        //header
        mCompetitionHeader = (TextView) v.findViewById(R.id.competitionHeader);
        //title
        mCompetitionTitle = (TextView) v.findViewById(R.id.competitionTitle);
        //description
        mCompetitionInfo = (TextView) v.findViewById(R.id.competitionInfo);
        //image
        mLogo = (ImageView) v.findViewById(R.id.competitionLogo);
        //link to rules
        mCompetitionRules = (TextView) v.findViewById(R.id.competitionLegal);
        //join btn
        mCompetitionBtn = (Button) v.findViewById(R.id.competitionBtn);

        //onclick for rules text
        mCompetitionRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegal();
            }
        });

        //click for joining, if is logged show questionfragment, otherwise login's form
        mCompetitionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(logged){
                    runCompetition();
                } else {
                    logUser();
                }
            }
        });


        // Only changes the label; the click handler reads the same logged flag to choose between
        // the questions and the login form.
        if(logged) mCompetitionBtn.setText(getString(R.string.c_competition_button_signed));

        //rules link is hidden
        mCompetitionRules.setVisibility(View.GONE);

        //it will be visible after check competition status or showed data if comp is just running
        mContent.setVisibility(View.INVISIBLE);
        // The scroll container and content stay invisible until the fetch callback picks a layout.
        // The logo is loaded from the image URL cached by a previous fetch, so on the very first
        // run the loader gets an empty string.
        mAll.setVisibility(View.INVISIBLE);

        //set photo
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(CONTEST_IMAGE_URL,""), mLogo);

    }


    /**
     * Replaces the normal entry view with the closed-contest text; mCloseInfo must already be
     * loaded from preferences or the info text is cleared.
     */
    private void showClosedContestInfo() {
        //hide useless parts
        mCompetitionBtn.setVisibility(View.INVISIBLE);
        mCompetitionBtn.setVisibility(View.INVISIBLE);
        mCompetitionTitle.setVisibility(View.INVISIBLE);
        mCompetitionHeader.setVisibility(View.INVISIBLE);

        //showed needed parts
        mCompetitionInfo.setVisibility(View.VISIBLE);

        //write info
        mCompetitionInfo.setText(mCloseInfo );

    }



    private void showLegal() {
        // mRules comes from the cached rules_url; an empty string makes the tap do nothing instead
        // of launching a view intent with an empty URI.
        if(!mRules.isEmpty()) {
            Uri uri = Uri.parse(mRules);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
    }



    /**
     * Added to the back stack so Back returns here from the questions, whereas logUser replaces
     * this screen without a back-stack entry.
     */
    private void runCompetition() {
        mFMListener.replaceWithFragmentAndAddToBS(new CompetitionQuestionFragment());
    }

    private void logUser() {
        mFMListener.replaceWithFragment(new CompetitionLogin());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Started here rather than in onCreateView so the activity is attached and the views are
        // already bound when the reply arrives.
        getFreshContestData();
    }

    /**
     * Asks the server whether the contest is closed. A closed contest shows the closed text and
     * caches "1"; otherwise it continues to the answered check. Unparsable replies, a missing
     * is_closed key and request failures all return silently, leaving the view as it was.
     */
    private void isClosed() {
        Model model = new Model(getActivity());
        model.isClosed(new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                try {
                    Boolean closed = jsonObject.getBoolean("is_closed");
                    if (closed) {
                        showClosedContestInfo();
                        mContent.setVisibility(View.VISIBLE);
                        // Cached so later reads of CONTEST_IS_CLOSED send updateView straight to
                        // the summary.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(CONTEST_IS_CLOSED, "1").apply();
                    } else {
                        isAvalible();
                    }
                } catch (JSONException e) {
                    return;
                }


            }
        }, new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {
                return;
            }
        });
    }

    /**
     * Checks whether the user has already answered. If so, it records "true" and opens the summary
     * on the back stack; if not, it reloads the contest data. As with isClosed, parse errors and
     * request failures leave the screen unchanged.
     */
    private void isAvalible() {
        OnDataFailureListener onAvalibleFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        };

        OnDataReceivedListener<String> onAvalibleReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                Log.d("isAvalible", data);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                } catch (JSONException e) {
                    return;
                }
                try {
                    Boolean has_user_answered = jsonObject.getBoolean("has_user_answered");
                    Log.d("isAvalible", has_user_answered + "");
                    if (has_user_answered) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(CONTEST_HAS_USER_ANSWERED, "true").apply();
                        // The "summary" argument asks the question fragment for its results view
                        // rather than the question form.
                        mFMListener.replaceWithFragmentAndAddToBS(CompetitionQuestionFragment.newInstance("summary"));
                    } else {
                        // Reloads the full contest so the cached status and questions match the
                        // server before the entry screen is shown.
                        getFreshContestData();
                    }
                } catch (JSONException e) {
                    return;
                }
            }
        };

        Model model = new Model(getActivity());
        model.hasUserAnswered(onAvalibleReceived, onAvalibleFailed);
    }

    /**
     * Central load. It writes all contest fields to preferences, replaces the cached questions,
     * prunes answers for questions no longer listed, then reads the cache back and chooses the
     * layout from the status.
     */
    private void getFreshContestData() {
        OnDataFailureListener onContestFailed = new OnDataFailureListener() {
            @Override
            public void onFailure(com.telrivik.android.utils.api.Error error) {

            }
        };

        OnDataReceivedListener<String> onContestReceived = new OnDataReceivedListener<String>() {
            @Override
            public void onDataReceived(String data) {
                    // The user may have left this screen before the reply arrived.
                    if(getActivity() == null) return;
                    try {

                        JSONObject jsonObject = new JSONObject(data);

                        SharedPreferences contest_details = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // Each getX throws JSONException if its key is missing, which aborts the
                        // chain before apply(). Then nothing is cached and the content stays
                        // invisible.
                        contest_details
                                .edit()
                                .putLong(CONTEST_ID, jsonObject.getLong("id_contest"))
                                .putString(CONTEST_DESCRIPTION, jsonObject.getString("description"))
                                .putString(CONTEST_TITLE, jsonObject.getString("title"))
                                .putString(CONTEST_HAS_USER_ANSWERED, jsonObject.getString("has_user_answered"))
                                .putString(CONTEST_IS_CLOSED, jsonObject.getString("is_closed"))
                                .putString(CONTEST_STATUS, jsonObject.getString("status"))
                                .putString(CONTEST_CLOSED_DESCRIPTION, jsonObject.getString("closed_description"))
                                .putString(CONTEST_OUTCOME_DESCRIPTION, jsonObject.getString("outcome_description"))
                                .putString(CONTEST_NOT_STARTED_DESCRIPTION, jsonObject.getString("not_started_description"))
                                .putString(CONTEST_RULES_URL, jsonObject.getString("rules_url"))
                                .putString(CONTEST_IMAGE_URL, jsonObject.getString("image_url"))
                                .putString(CONTEST_IMAGE_ORIGINAL_SIZE, jsonObject.getString("image_original_size"))
                                .apply();


                        // Questions are optional in the reply; without the key the question and
                        // answer tables are left untouched.
                        if(jsonObject.has("questions")){
                            JSONArray jsonArray = jsonObject.getJSONArray("questions");
                            String[] questionIds = new String[jsonArray.length()];

                            if(jsonArray.length() > 0){
                                // An empty questions array keeps the existing rows; a non-empty
                                // one clears them first so removed questions disappear.
                                getActivity().getContentResolver().delete(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null);
                            }
                            boolean questions_empty = false;
                            Cursor q = getActivity().getContentResolver().query(TelrivikContract.QuestionsEntry.CONTENT_URI, null, null, null, null);
                            // After the delete above the count is zero, so for any non-empty array
                            // every question is inserted rather than updated. With an empty array
                            // the loop below does not run.
                            if(q.getCount() == 0) questions_empty = true;
                            q.close();

                            // Collects each question id in the same order so it can be bound to
                            // the placeholders of the answer cleanup.
                            for (int j = 0; j < jsonArray.length(); ++j) {
                                manageQuestion(jsonArray.getJSONObject(j), questions_empty);
                                questionIds[j] = jsonArray.getJSONObject(j).getString("id_contests_question");
                            }

                            // Builds one NOT LIKE clause per question. For ids "5" and "9" the
                            // selection is "id_contests_question NOT LIKE ? AND
                            // id_contests_question NOT LIKE ?" with args ["5","9"], deleting
                            // answers tied to neither question.
                            getActivity().getContentResolver().delete(TelrivikContract.AnswersEntry.CONTENT_URI, TextUtils.join(" AND ", Collections.nCopies(jsonArray.length(), "id_contests_question NOT LIKE ?")), questionIds);
                        }

                        SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                        // Read back from preferences rather than from the JSON, so the same values
                        // apply whichever code last wrote the keys.
                        mCompetitionClosed = shared_preferences.getString(CONTEST_IS_CLOSED, "");
                        mCompetitionCompleted = shared_preferences.getString(CONTEST_HAS_USER_ANSWERED, "");
                        mCompetitionStatus = shared_preferences.getString(CONTEST_STATUS, "");

                        getDataFromSharedPreferences();

                        // Before the start only the not-started text is shown, and the join button
                        // is hidden so nobody can enter yet.
                        if(mCompetitionStatus.equals("NOT_STARTED")){
                            setDataForNotStarted();
                            mAll.setVisibility(View.VISIBLE);
                            mCompetitionBtn.setVisibility(View.INVISIBLE);
                        } else if(mCompetitionStatus.equals("STARTED") || mCompetitionStatus.equals("CLOSED") ){
                            setData();
                            updateView();
                        }
                        // Made visible for every parsed reply, even one with an unrecognised
                        // status; mAll is shown only in the branches above.
                        mContent.setVisibility(View.VISIBLE);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        };

        Model model = new Model(getActivity());
        model.getContestInfo(onContestReceived, onContestFailed);
    }

    /**
     * Uses the title with the not-started description instead of the main description.
     */
    private void setDataForNotStarted() {
        mCompetitionTitle.setText(mTitle);
        mCompetitionInfo.setText(mDescriptionNotStarted);
    }

    private void setData() {
        mCompetitionTitle.setText(mTitle);
        mCompetitionInfo.setText(mDescription);
    }

    private void updateView() {
        // Closed ("1") or already answered ("true") replaces this screen with the summary without
        // a back-stack entry; otherwise the entry screen is shown.
        if(mCompetitionClosed.equals("1") || mCompetitionCompleted.equals("true")){
            mFMListener.replaceWithFragment(CompetitionQuestionFragment.newInstance("summary"));
        } else {
            mAll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps one question object onto provider columns. Every field except answers must be present
     * or JSONException propagates to the fetch callback.
     */
    private void manageQuestion(JSONObject question, boolean toAdd) throws JSONException {

        ContentValues cv = new ContentValues();
        cv.put("id_contests_question", question.getString("id_contests_question"));
        cv.put("question", question.getString("question"));
        cv.put("type", question.getString("type"));
        cv.put("image_url", question.getString("image_url"));
        // A null answers field is stored as the text "null"; otherwise the array is stored as its
        // JSON string.
        cv.put("answers", question.isNull("answers") ? "null" : question.getJSONArray("answers").toString());

        // The row is matched by its question id with LIKE, so the update touches the row that has
        // the same id.
        updateOrInsert(toAdd, TelrivikContract.QuestionsEntry.CONTENT_URI, cv, "id_contests_question LIKE ? ", new String[]{String.valueOf(question.getString("id_contests_question"))});
    }

    /**
     * Inserts directly when toAdd is true. Otherwise it tries an update and inserts only when no
     * row matched, giving an upsert keyed by the selection.
     */
    private void updateOrInsert(boolean toAdd, Uri uri, ContentValues cv, String selection, String[] selectionArgs){
        if(toAdd)
            getActivity().getContentResolver().insert(uri, cv);
        else {
            int howMuchUpdate = getActivity().getContentResolver().update(uri, cv, selection,selectionArgs);
            if(howMuchUpdate == 0)
                getActivity().getContentResolver().insert(uri, cv);
        }
    }




    /**
     * Loads every cached display string with "" as the default, so absent keys give empty text
     * rather than null.
     */
    private void getDataFromSharedPreferences() {
        //take information from shared preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTitle = preferences.getString(CONTEST_TITLE, "");
        mDescription = preferences.getString(CONTEST_DESCRIPTION, "");
        mDescriptionNotStarted = preferences.getString(CONTEST_NOT_STARTED_DESCRIPTION,"");
        mCloseInfo = preferences.getString(CONTEST_CLOSED_DESCRIPTION,"");
        mRules = preferences.getString(CONTEST_RULES_URL,"");
        mLogoUrl = preferences.getString(CONTEST_IMAGE_URL,"");
        // Overwrites the answered flag read just before, with the same preference value.
        mCompetitionCompleted = preferences.getString(CONTEST_HAS_USER_ANSWERED,"");
    }
}
