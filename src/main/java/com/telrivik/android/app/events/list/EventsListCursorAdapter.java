/*
 * Binds one schedule row per cursor row, showing an event's name, place, start and end times,
 * favourite state, an optional track chip, an optional vote button and a speaker list. newView
 * inflates the row and caches its child views in a Holder. bindView reads the row's columns and
 * attaches click handlers that capture that row's values. Tapping the star plays a rotation and
 * then writes the toggled favourite flag through the content resolver. Tapping the track opens
 * TrackActivity, and tapping vote either calls the vote listener or shows a log-in alert; speakers
 * come from a separate provider query on every bind.
 */
package com.telrivik.android.app.events.list;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.user.User;

public class EventsListCursorAdapter extends CursorAdapter {

    /**
     * Built once from the constructor's context and reused for every new row.
     */
    private LayoutInflater mInflater;

    /**
     * Used to start TrackActivity, build the log-in dialog, load animations, resolve strings and
     * query the content provider.
     */
    private Context mCtx;

    /**
     * When false, the track chip is hidden on every row, even if the event has a track.
     */
    private boolean mShowTracks;

    /**
     * Implemented by the host to open the voting UI; it receives the row's id_event string and is
     * only called when User.isLogged reports true at tap time.
     */
    public interface OnShowVoteDialogEventListener {
        public void OnShowVoteDialogEvent(String id_event);
    }

    // listener is needed for handling user removing last event from favs list
    public interface OnLastEventRemovedListener {
        public void onLastEventRemoved();
    }

    /**
     * May be null; addToFav checks for that before calling it.
     */
    private OnLastEventRemovedListener mOnLastEventRemovedListener;

    /**
     * Invoked without a null check whenever a logged-in user taps the vote area of a row that has
     * polls.
     */
    private OnShowVoteDialogEventListener mShowVoteDialog;

    public EventsListCursorAdapter(  Context context,
                                            Cursor cursor,
                                            boolean isShowTracks,
                                            OnLastEventRemovedListener onEventRemovedLstn,
                                            OnShowVoteDialogEventListener onShowVoteDialogEventListener) {
        // Passing false turns off automatic requery.
        super(context, cursor, false);
        this.mOnLastEventRemovedListener = onEventRemovedLstn;
        this.mShowVoteDialog = onShowVoteDialogEventListener;
        this.mInflater = LayoutInflater.from(context);
        this.mCtx = context;
        this.mShowTracks = isShowTracks;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.listitem_schedule, parent, false);
        // The Holder is stored as the tag so bindView can reuse the child lookups each time this
        // row view is recycled.
        view.setTag(new Holder(view));
        return view;
    }

    @Override
    public Cursor getItem(int position) {
        // CursorAdapter.getItem returns the adapter's cursor already moved to position, so callers
        // can read that row's columns directly.
        return (Cursor) super.getItem(position);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final Holder tag = (Holder) view.getTag();
        // Read into a final local so the track click handler opens this row's track, not the row
        // the shared cursor points at later.
        final long track_id = cursor.getLong(cursor.getColumnIndex("id_track"));

        tag.eventName.setText(cursor.getString(cursor.getColumnIndex("name")));
        tag.eventPlace.setText(formatEventPlace(cursor.getString(cursor.getColumnIndex("room_name")),cursor.getString(cursor.getColumnIndex("facility_name"))));
        tag.eventStart.setText(getTime(cursor.getString(cursor.getColumnIndex("start_datetime"))));
        tag.eventEnd.setText(getTime(cursor.getString(cursor.getColumnIndex("end_datetime"))));

        // mark favorite event
        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex("is_favorite"))) == 1)
            tag.addToFav.setImageResource(R.drawable.ic_fav_added);
        else
            tag.addToFav.setImageResource(R.drawable.ic_favorite);

        // The track chip appears only when track_name is non-empty and tracks are enabled;
        // otherwise it is GONE and takes no space. The trackMark background has to be a
        // GradientDrawable for the colour tint cast to work.
        if (!cursor.getString(cursor.getColumnIndex("track_name")).isEmpty() && mShowTracks) {
            tag.trackName.setText(cursor.getString(cursor.getColumnIndex("track_name")));
            ((GradientDrawable) tag.trackMark.getBackground()).setColor(cursor.getInt(cursor.getColumnIndex("track_color")));
            tag.trackContainer.setVisibility(View.VISIBLE);
        } else {
            tag.trackContainer.setVisibility(View.GONE);
        }
        // setting listener for track
        tag.trackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is reattached on each bind, replacing the one left from the event
                // this recycled row showed before.
                Intent trackIntent = new Intent(mCtx, TrackActivity.class);
                trackIntent.putExtra(TrackActivity.KEY_ID_TRACK, track_id);
                mCtx.startActivity(trackIntent);
            }
        });
        // Captured at bind time; the favourite click writes the opposite of this value, so a row
        // with is_favorite 1 is written as 0 and any other value as 1.
        final boolean selected = Integer.parseInt(cursor.getString(cursor.getColumnIndex("is_favorite"))) == 1;
        // Kept as a string because it is passed to the vote listener and used as a selection
        // argument.
        final String id = cursor.getString(cursor.getColumnIndex("id_event"));

        // vote stuff
        if (cursor.getString(cursor.getColumnIndex("has_polls")).equals("true")) {
            // Polls are signalled only by the exact string "true" in has_polls; any other value
            // hides the vote area with INVISIBLE, which unlike GONE keeps its space in the layout.
            tag.voteContainer.setVisibility(View.VISIBLE);
            tag.voteContainer.setOnClickListener(null);
            tag.voteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login is checked at tap time, not bind time, so logging in later takes
                    // effect without rebinding.
                    if (User.isLogged(context)) {
                        mShowVoteDialog.OnShowVoteDialogEvent(id);
                    } else {
                        showMustLogonDialog();
                    }
                }
            });
        } else {
            tag.voteContainer.setVisibility(View.INVISIBLE);
        }

        tag.addToFav.setOnClickListener(null);
        tag.addToFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim;
                // The star view's selected state, not the cursor value, picks the direction: a
                // selected star plays the backwards rotation.
                if (tag.addToFav.isSelected())
                    anim = AnimationUtils.loadAnimation(mCtx, R.anim.rotate_animation_backwards);
                else
                    anim = AnimationUtils.loadAnimation(mCtx, R.anim.rotate_animation);

                // Without an animation nothing is toggled or saved, because both steps run only in
                // onAnimationEnd.
                if(anim != null) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The icon toggle and the provider write wait until the rotation ends.
                            tag.addToFav.setSelected(!tag.addToFav.isSelected());
                            addToFav(id, selected);
                        }
                    });
                    tag.addToFav.startAnimation(anim);
                }
            }
        });

        // speakers stuff
        setSpeakers(cursor, tag.speakers);
    }


    /**
     * Holds the row's child views, found once in newView, so bindView avoids repeated findViewById
     * calls.
     */
    class Holder {
        LinearLayout trackContainer;
        TextView eventName;
        TextView eventPlace;
        TextView eventStart;
        TextView eventEnd;
        TextView speakers;
        TextView trackName;
        ImageView addToFav;
        ImageView trackMark;
        LinearLayout voteContainer;

        public Holder(View v) {
            trackContainer = (LinearLayout) v.findViewById(R.id.trackContainer);
            eventName = (TextView) v.findViewById(R.id.eventName);
            eventPlace = (TextView) v.findViewById(R.id.eventPlace);
            eventStart = (TextView) v.findViewById(R.id.eventStart);
            eventEnd = (TextView) v.findViewById(R.id.eventEnd);
            speakers = (TextView) v.findViewById(R.id.speakers);
            trackName = (TextView) v.findViewById(R.id.trackName);
            addToFav = (ImageView) v.findViewById(R.id.addToFavs);
            trackMark = (ImageView) v.findViewById(R.id.trackMark);
            voteContainer = (LinearLayout) v.findViewById(com.telrivik.android.R.id.vote);
        }
    }

    /**
     * Shown when a user who is not logged in taps vote; back and outside touches cannot dismiss
     * it, and its only button just closes it.
     */
    private void showMustLogonDialog() {
        new AlertDialog.Builder(mCtx)
                .setCancelable(false)
                .setMessage(R.string.c_vote_not_logged_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Runs one provider query per bind, matching id_event with LIKE and skipping speakers whose
     * lastname is null. Each speaker adds a newline and then "firstname lastname", so two speakers
     * give "\nA B\nC D" with a leading newline; with none the TextView is GONE. The cursor is
     * closed before returning.
     */
    private void setSpeakers(Cursor c, TextView speakersTV) {
        //get speakers, if any
        Cursor speakers_cursor = mCtx.getContentResolver().query(TelrivikContract.EventsHasSpeakersEntry.CONTENT_URI,
                null,
                "id_event LIKE ? AND lastname IS NOT NULL",
                new String[]{c.getString(c.getColumnIndex("id_event"))},
                null
        );

        if (speakers_cursor.getCount() == 0) {
            speakersTV.setVisibility(View.GONE);
        } else {
            String speakes_string = "";
            while (speakers_cursor.moveToNext()) {
                String speaker_fullname = speakers_cursor.getString(speakers_cursor.getColumnIndex("firstname")) + " " +
                        speakers_cursor.getString(speakers_cursor.getColumnIndex("lastname"));
                speakes_string += "\n" + speaker_fullname;
            }
            speakersTV.setText(speakes_string);
            speakersTV.setVisibility(View.VISIBLE);
        }
        speakers_cursor.close();
    }

    /**
     * Writes is_favorite as "0" when the event was a favourite and "1" otherwise, for every events
     * row whose id_event matches. If a favourite is removed while this adapter holds exactly one
     * row, the last-removed listener fires.
     */
    private void addToFav(String eventID, boolean selected) {
        ContentValues cv = new ContentValues();
        cv.put("is_favorite", selected ? "0" : "1");
        mCtx.getContentResolver().update(TelrivikContract.EventsEntry.CONTENT_URI,
                cv,
                "id_event LIKE ?",
                new String[]{eventID}
        );

        // if user removing his last event from favorite we have to call special listener
        if (selected && getCount() == 1 && mOnLastEventRemovedListener != null) {
            mOnLastEventRemovedListener.onLastEventRemoved();
        }
    }

    /**
     * Keeps the part after the first space, drops the seconds and trims leading zeros from the
     * hour: "09:05:00" after the space gives hours "9", minutes "05" and the result "9:05". Input
     * with no space throws ArrayIndexOutOfBoundsException.
     */
    private String getTime(String datetimeString) {
        String dateTime = datetimeString.split(" ")[1];
        String hours = dateTime.split(":")[0].replaceFirst("^0*", ""); // remove leading zero
        String minutes = dateTime.split(":")[1];
        return hours + ":" + minutes;
    }

    /**
     * The pattern "|null" matches only an empty string or the text "null", so either counts as
     * missing. If both are missing the result is "". Otherwise it is the c_event_at string plus a
     * space, followed by the room alone, the facility alone, or "room/facility" when both are
     * present; for room "A1" and facility "Hall" it ends in "A1/Hall".
     */
    private String formatEventPlace(String room_name, String facility_name) {
        String res = "";
        if (!room_name.matches("|null") || !facility_name.matches("|null")) {
            res = mCtx.getString(R.string.c_event_at) + " ";
        } else {
            return res;
        }

        if (room_name.matches("|null") && !facility_name.matches("|null"))
            return res + facility_name;
        if (facility_name.matches("|null"))
            return res + room_name;

        return res + room_name + "/" + facility_name;
    }
}
