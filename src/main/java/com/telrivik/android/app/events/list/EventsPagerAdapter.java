/*
 * Supplies one EventListFragment page per day string, each built with the same track id and
 * favourites flag. Page titles combine a weekday name and a short date, both parsed from the
 * yyyy-MM-dd day string. A page whose day string is "tutorial" gets an empty title.
 */
package com.telrivik.android.app.events.list;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventsPagerAdapter extends FragmentPagerAdapter {

    private String[] mDays;
    private final boolean mShowFavorites;
    private long mTrackId;

    public EventsPagerAdapter(FragmentManager fm, String[] mDays, long trackId, boolean showFavorites) {
        super(fm);
        this.mDays = mDays;
        this.mTrackId = trackId;
        this.mShowFavorites = showFavorites;
    }

    @Override
    public Fragment getItem(int position) {
        return EventListFragment.create(mDays[position], mTrackId, mShowFavorites);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to tag and reuse fragments, so keying it on the day
        // string ties each cached fragment to its day rather than to its position.
        return mDays[position].hashCode();
    }

    @Override
    public int getCount() {
        return mDays.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence pageTitle = "";
        // The title spans two lines: the weekday name and a comma, then a line break, then the
        // formatted date.
        if (!mDays[position].equals("tutorial")) pageTitle = getWeekDay(mDays[position]) + ", \n" + getFormattedDate(mDays[position]);
        return pageTitle;
    }

    /**
     * Formats in the default locale; an unparsable day prints the stack trace and yields "".
     */
    private String getWeekDay(String schedule_date) {
        Calendar todayCal = Calendar.getInstance();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat mSimpleWeekFormat = new SimpleDateFormat("EEEE");

        String resDate = "";

        try {
            todayCal.setTime(mSimpleDateFormat.parse(schedule_date));
            resDate = mSimpleWeekFormat.format(todayCal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resDate;
    }

    /**
     * The "d LLL yyyy" pattern gives the day without a leading zero, a stand-alone abbreviated
     * month and a four-digit year; on a parse failure it returns "".
     */
    private String getFormattedDate(String schedule_date) {
        Calendar todayCal = Calendar.getInstance();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat mSimpleDateFormatCustom = new SimpleDateFormat("d LLL yyyy");

        String resDate = "";

        try {
            todayCal.setTime(mSimpleDateFormat.parse(schedule_date));
            resDate = mSimpleDateFormatCustom.format(todayCal.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resDate;
    }

}
