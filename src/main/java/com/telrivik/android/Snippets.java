package com.telrivik.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

public class Snippets {
    /**
     * Builds and starts an ACTION_EDIT intent for a timed, not all-day, event. Start and end are
     * epoch milliseconds, as the calendar extras expect.
     */
    public static void addEventToCalendar(Context context, String title, long startDatetimeMillis, long endDatetimeMillis) {
        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.putExtra(CalendarContract.Events.TITLE, title);
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDatetimeMillis);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDatetimeMillis);
        calIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
        try {
            context.startActivity(calIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
