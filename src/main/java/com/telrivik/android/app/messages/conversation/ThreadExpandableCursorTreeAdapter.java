/*
 * Shows one conversation as an expandable list in which each group row of the cursor passed in is
 * a day header and its children are the messages with partner mHisID from that local day. When a
 * group is expanded, getChildrenCursor reads the group's "sent_at", builds that day's
 * midnight-to-midnight range and queries the messages provider for it. Group and child views are
 * inflated once with a Holder stored in the view tag, and the bind methods only read that Holder.
 * bindGroupView formats the day with getYearDay, and bindChildView formats each message with
 * getFormattedTime and aligns it by sender.
 */
package com.telrivik.android.app.messages.conversation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class ThreadExpandableCursorTreeAdapter extends CursorTreeAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Partner id, used twice: as the id_partner filter in the children query and to tell the
     * partner's messages (id_sender equal to it) from the user's own.
     */
    private long mHisID;
    /**
     * Holds the cursor last returned by getChildrenCursor, and each expansion overwrites it.
     */
    private Cursor mCustomCursor;
    private final HashMap<Intent, Intent> mGroupMap;
    private final Cursor mCursor;
    private final int MY_VIEW = 0, HIS_VIEW = 1;


    public ThreadExpandableCursorTreeAdapter(Cursor cursor, Context context, long id) {
        super(cursor, context);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mHisID = id;
        mCursor = cursor;
        mGroupMap = new HashMap<>();
    }

    @Override
    public Cursor getGroup(int groupPosition) {
        return super.getGroup(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return super.getGroupView(groupPosition, isExpanded, convertView, parent);

    }


    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        final int position = groupCursor.getPosition();
        int sentAtInt = groupCursor.getInt(groupCursor.getColumnIndex("sent_at"));

        String sentAtString = groupCursor.getString(groupCursor.getColumnIndex("sent_at"));
        // Children are all messages with this partner sent on the same local day as the group row,
        // the day that its header shows: from that day's midnight to just before the next one.
        Calendar day_cal = Calendar.getInstance();
        day_cal.setTimeInMillis(groupCursor.getLong(groupCursor.getColumnIndex("sent_at")));
        // This set overload zeroes hour, minute and second but keeps the date, and it leaves
        // MILLISECOND untouched, so the next line clears that too.
        day_cal.set(day_cal.get(Calendar.YEAR), day_cal.get(Calendar.MONTH), day_cal.get(Calendar.DATE), 0, 0, 0);
        day_cal.set(Calendar.MILLISECOND, 0);
        long day_start = day_cal.getTimeInMillis();
        // Adding one DATE lets Calendar handle month and year rollover and days that are not 24
        // hours long; for a message at 14:30 the range is 00:00:00.000 to 23:59:59.999 of that
        // day, in the default time zone that getYearDay also uses for the header.
        day_cal.add(Calendar.DATE, 1);
        long day_end = day_cal.getTimeInMillis() - 1;
        Long lDay = groupCursor.getLong(groupCursor.getColumnIndex("sent_at"));
        String day = getYearDay(lDay);
        final int newPosition = groupCursor.getPosition();
        // All three bounds are bound as strings, the partner id is matched with LIKE, and no sort
        // order is given, so children come in the provider's default order.
        mCustomCursor = mContext.getContentResolver().query(
                TelrivikContract.MessagesEntry.CONTENT_URI,
                null,
                "sent_at >= ? AND sent_at <= ? AND id_partner LIKE ? ",
                new String[]{String.valueOf(day_start), String.valueOf(day_end), String.valueOf(mHisID)}, null);

        return mCustomCursor;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // The day header uses its own layout, and bindGroupView reads only the Holder's time field
        // from it.
        final View view = mInflater.inflate(R.layout.listitem_thread_day, parent, false);
        Holder holder = new Holder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        Holder holder = (Holder) view.getTag();
        long sent_at = cursor.getLong(cursor.getColumnIndex("sent_at"));

        holder.time.setText(getYearDay(sent_at));
    }


    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        // Every child uses the same layout and its direction is chosen in bindChildView, because
        // recycled views can be rebound for either sender; each branch below therefore sets alpha,
        // gravity, background and layout params, so that no view keeps the other sender's look.
        final View view = mInflater.inflate(R.layout.listitem_thread_me, parent, false);
        Holder holder = new Holder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        Holder holder = (Holder) view.getTag();
        holder.message.setText(cursor.getString(cursor.getColumnIndex("message")));
        // Caps a bubble at 60% of the display width; on a 1080 px wide screen that is 648 px.
        holder.message.setMaxWidth((int) (Utils.getDisplayWidth(context) * .6));
        // Partner's messages are left-aligned and half transparent, own messages right-aligned
        if (cursor.getLong(cursor.getColumnIndex("id_sender")) == mHisID) {
            ((View) holder.message.getParent()).getBackground().setAlpha(128);
            holder.layout.setGravity(Gravity.LEFT);
            holder.time.setGravity(Gravity.LEFT);
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.message_he));
            // The gravity in these FrameLayout params pushes the whole bubble against the left
            // edge of its parent, while setGravity above aligns its contents.
            holder.layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        } else {
            ((View) holder.message.getParent()).getBackground().setAlpha(255);
            holder.layout.setGravity(Gravity.RIGHT);
            holder.time.setGravity(Gravity.RIGHT);
            holder.layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.message_me));
            holder.layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        }
        long sent_at = cursor.getLong(cursor.getColumnIndex("sent_at"));
        holder.time.setText(getFormattedTime(sent_at));
    }

    /**
     * Caches the three views found by id so that binding does no lookups; group and child rows
     * share it.
     */
    class Holder {
        TextView message;
        TextView time;
        LinearLayout layout;

        public Holder(View convertView) {
            message = (TextView) convertView.findViewById(R.id.message);
            time = (TextView) convertView.findViewById(R.id.date);
            layout = (LinearLayout) convertView.findViewById(R.id.LL);
        }
    }


    /**
     * "kk" is the 1–24 hour field, so a message at 00:05 shows as "24:05".
     */
    private String getFormattedTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("kk:mm");
        calendar.setTimeInMillis(millis);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Full weekday name, day of month and standalone full month name in the default locale and
     * time zone, for example "Monday, 3 March".
     */
    private String getYearDay(Long lday) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, d LLLL");
        calendar.setTimeInMillis(lday);
        return simpleDateFormat.format(calendar.getTime());
    }

    private String getWeekDay(Long lday) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
        calendar.setTimeInMillis(lday);
        return simpleDateFormat.format(calendar.getTime());
    }

    private String getFormattedDate(Long lday) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("kk:mm, d LLL");
        calendar.setTimeInMillis(lday);
        return simpleDateFormat.format(calendar.getTime());
    }
}
