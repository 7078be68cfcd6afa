package com.telrivik.android.app.events.details;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.Snippets;
import com.telrivik.android.app.speakers.details.SpeakerDetailsActivity;
import com.telrivik.android.app.speakers.list.SpeakerListCursorAdapter;
import com.telrivik.android.app.vote.VoteDialogFragment;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;

/**
 * Shows one event, whose id_event arrives as the String extra KEY_ID_EVENT: name, day, times,
 * place, track and description in the list header, the event's speakers below. The header also
 * holds the favourite star, "add to calendar" and, for events with a poll, the vote entry.
 */
public class EventDetailsActivity extends ActionBarActivity {

    private String mIdEvent;
    private ImageView mFavorite;
    private boolean mIsFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mIdEvent = getIntent().getStringExtra("KEY_ID_EVENT");

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Schedule Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        ListView list = (ListView) findViewById(R.id.eventSpeakersList);
        View header = getLayoutInflater().inflate(R.layout.listheader_event_details, list, false);
        list.addHeaderView(header, null, false);

        Cursor event = getContentResolver().query(TelrivikContract.EventWithTrackEntry.CONTENT_URI,
                null,
                "events.id_event LIKE ?",
                new String[]{mIdEvent},
                null);
        if (event.moveToFirst()) {
            setEvent(header, event);
        }
        event.close();

        Cursor speakers = getContentResolver().query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI,
                null,
                "id_event LIKE ?",
                new String[]{mIdEvent},
                null);
        list.setAdapter(new SpeakerListCursorAdapter(this, speakers, true));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor speaker = (Cursor) parent.getItemAtPosition(position);
                Intent intent = new Intent(EventDetailsActivity.this, SpeakerDetailsActivity.class);
                intent.putExtra("KEY_ID_SPEAKER", speaker.getLong(speaker.getColumnIndex("id_speaker")));
                startActivity(intent);
            }
        });
    }

    private void setEvent(View header, Cursor c) {
        final String name = c.getString(c.getColumnIndex("name"));
        final String start = c.getString(c.getColumnIndex("start_datetime"));
        final String end = c.getString(c.getColumnIndex("end_datetime"));
        SimpleDateFormat time = new SimpleDateFormat("H:mm");

        ((TextView) header.findViewById(R.id.eventName)).setText(name);
        ((TextView) header.findViewById(R.id.eventDay)).setText(new SimpleDateFormat("EEEE, d LLL yyyy").format(Utils.getTimeStamp(start)));
        ((TextView) header.findViewById(R.id.eventTime)).setText(time.format(Utils.getTimeStamp(start)) + " - " + time.format(Utils.getTimeStamp(end)));
        ((TextView) header.findViewById(R.id.eventPlace)).setText(formatEventPlace(c.getString(c.getColumnIndex("room_name")), c.getString(c.getColumnIndex("facility_name"))));
        ((TextView) header.findViewById(R.id.eventDescription)).setText(c.getString(c.getColumnIndex("description")));

        String track = c.getString(c.getColumnIndex("track_name"));
        if (track != null && !track.isEmpty()) {
            ((TextView) header.findViewById(R.id.trackName)).setText(track);
            ((GradientDrawable) header.findViewById(R.id.trackMark).getBackground()).setColor(c.getInt(c.getColumnIndex("track_color")));
        } else {
            header.findViewById(R.id.trackContainer).setVisibility(View.GONE);
        }

        mFavorite = (ImageView) header.findViewById(R.id.addToFavs);
        mIsFavorite = "1".equals(c.getString(c.getColumnIndex("is_favorite")));
        mFavorite.setImageResource(mIsFavorite ? R.drawable.ic_fav_added : R.drawable.ic_favorite);
        mFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsFavorite = !mIsFavorite;
                ContentValues cv = new ContentValues();
                cv.put("is_favorite", mIsFavorite ? "1" : "0");
                getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI, cv, "id_event LIKE ?", new String[]{mIdEvent});
                mFavorite.setImageResource(mIsFavorite ? R.drawable.ic_fav_added : R.drawable.ic_favorite);
            }
        });

        header.findViewById(R.id.addToCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snippets.addEventToCalendar(EventDetailsActivity.this, name, Utils.getTimeStamp(start), Utils.getTimeStamp(end));
            }
        });

        View vote = header.findViewById(R.id.vote);
        vote.setVisibility("true".equals(c.getString(c.getColumnIndex("has_polls"))) ? View.VISIBLE : View.GONE);
        vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.isLogged(EventDetailsActivity.this)) {
                    VoteDialogFragment.newInstance(mIdEvent).show(getSupportFragmentManager(), "");
                } else {
                    new AlertDialog.Builder(EventDetailsActivity.this)
                            .setCancelable(false)
                            .setMessage(R.string.c_vote_not_logged_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
    }

    /**
     * As the schedule row: "" without room and facility, else c_event_at and "room/facility", or
     * the facility alone without a room, or the room alone without a facility.
     */
    private String formatEventPlace(String room_name, String facility_name) {
        if (room_name.isEmpty() && facility_name.isEmpty()) {
            return "";
        }
        String res = getString(R.string.c_event_at) + " ";
        if (facility_name.isEmpty()) return res + room_name;
        return room_name.isEmpty() ? res + facility_name : res + room_name + "/" + facility_name;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
