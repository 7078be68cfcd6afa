/*
 * Displays one speaker's details and that speaker's sessions, both read from the content provider.
 * newInstance stores the speaker id in the arguments, and onCreateView inflates the layout and
 * caches the views. onActivityCreated runs after onCreateView: it reads the id, sends a screen
 * hit, queries the speaker row and fills the views through setSpeaker, then lists the sessions
 * with setSessions. Each cursor is closed as soon as it has been read. Views whose text is empty
 * are hidden, so empty columns leave no gaps.
 */
package com.telrivik.android.app.speakers.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.events.details.EventDetailsActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.views.RoundedImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;

/**
 * Shows one speaker (photo with the initial letter beneath, name, company, country, description)
 * and the speaker's sessions.
 */
public class SpeakerDetailsFragment extends Fragment {

    /**
     * Argument key written by newInstance and read back in onActivityCreated; both sides use this
     * constant so they stay in step.
     */
    private static final String KEY_ID_SPEAKER = "KEY_ID_SPEAKER";

    private RoundedImageView mPhoto;
    private TextView mLetter;
    private TextView mName;
    private TextView mJob;
    private TextView mCountry;
    private TextView mDescription;
    private LinearLayout mSessions;

    /**
     * The id goes into arguments rather than a field because arguments survive when the system
     * recreates the fragment through its no-argument constructor.
     */
    public static SpeakerDetailsFragment newInstance(long idSpeaker) {
        Bundle args = new Bundle();
        args.putLong(KEY_ID_SPEAKER, idSpeaker);
        SpeakerDetailsFragment fragment = new SpeakerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_details, container, false);
        mPhoto = (RoundedImageView) view.findViewById(R.id.speakerAvatar);
        mLetter = (TextView) view.findViewById(R.id.speakerLetter);
        mName = (TextView) view.findViewById(R.id.speakerName);
        mJob = (TextView) view.findViewById(R.id.speakerJob);
        mCountry = (TextView) view.findViewById(R.id.speakerCountry);
        mDescription = (TextView) view.findViewById(R.id.speakerDescription);
        mSessions = (LinearLayout) view.findViewById(R.id.speakerSessions);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getLong returns 0 when the key is absent, which happens when the fragment was created
        // without newInstance.
        long idSpeaker = getArguments().getLong(KEY_ID_SPEAKER);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Speaker Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        Cursor speaker = getActivity().getContentResolver().query(TelrivikContract.SpeakersEntry.buildSpeakersUri(idSpeaker), null, null, null, null);
        // An unknown id yields an empty cursor, so the views keep their layout defaults; the
        // sessions are still queried.
        if (speaker.moveToFirst()) {
            setSpeaker(speaker);
        }
        speaker.close();
        setSessions(idSpeaker);
    }

    /**
     * Reads columns by name from the cursor's current row; the caller has already moved the cursor
     * to the first row.
     */
    private void setSpeaker(Cursor c) {
        String firstName = c.getString(c.getColumnIndex("firstname"));
        mName.setText(firstName + " " + c.getString(c.getColumnIndex("lastname")));
        // Only the first character is taken and upper-cased, so "anna" shows "A"; an empty first
        // name leaves the letter blank.
        mLetter.setText(firstName.isEmpty() ? "" : firstName.substring(0, 1).toUpperCase());
        // The loader clears the photo for "" and "false", so the letter shows instead.
        AssetsLoader.getImageLoader(getActivity()).DisplayImage(c.getString(c.getColumnIndex("image_url")), mPhoto);

        String company = c.getString(c.getColumnIndex("company_name"));
        String position = c.getString(c.getColumnIndex("company_position"));
        // The comma appears only when both parts exist. "Acme" and "CTO" give "Acme, CTO", "Acme"
        // and "" give "Acme", and two empty parts give "", which hides the view.
        setText(mJob, company.isEmpty() || position.isEmpty() ? company + position : company + ", " + position);
        setText(mCountry, c.getString(c.getColumnIndex("country_name")));
        setText(mDescription, c.getString(c.getColumnIndex("description")));
    }

    /**
     * An empty text hides the view; a non-empty text makes it visible again, even if it was hidden
     * before.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * One row per session of the speaker, in time order: name, then day and start time. A tap
     * opens the event.
     */
    private void setSessions(long idSpeaker) {
        // The speaker id is bound as a string with LIKE, and sorting by events.start_datetime
        // produces the time order of the rows.
        Cursor events = getActivity().getContentResolver().query(TelrivikContract.SpeakerHasEventsEntry.CONTENT_URI,
                null,
                "events_has_speakers.id_speaker LIKE ?",
                new String[]{String.valueOf(idSpeaker)},
                "events.start_datetime");
        // One formatter is built per call and reused for every row. EEEE and LLL give the full
        // weekday and the stand-alone month name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, d LLL yyyy, H:mm");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        while (events.moveToNext()) {
            // The id is final so the click listener below can capture this row's id.
            final String idEvent = events.getString(events.getColumnIndex("id_event"));
            // The row is inflated with mSessions as parent to get its layout params. With false,
            // the inflater returns the row itself instead of the parent, and addView below
            // attaches it.
            TextView row = (TextView) inflater.inflate(R.layout.listitem_speaker_session, mSessions, false);
            row.setText(events.getString(events.getColumnIndex("name")) + "\n"
                    + format.format(Utils.getTimeStamp(events.getString(events.getColumnIndex("start_datetime")))));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    // The id is passed as the string read from the cursor, not as a long.
                    intent.putExtra("KEY_ID_EVENT", idEvent);
                    startActivity(intent);
                }
            });
            mSessions.addView(row);
        }
        events.close();
    }
}
