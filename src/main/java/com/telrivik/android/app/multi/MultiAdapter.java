/*
 * Feeds a list of EventEntry objects to a list view, one row per entry, showing the conference
 * name, a compact date range and an optional picture. getView reuses recycled rows through a
 * ViewHolder tag. Each bind resets visibility and gravity, so a reused row does not keep the
 * layout of the entry it showed before. getFormattedDate turns the start and end dates into a
 * single label.
 */
package com.telrivik.android.app.multi;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MultiAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself. getCount and getView read it directly by position.
     */
    private ArrayList<EventEntry> mListItems;
    private LayoutInflater mLayoutInflater;
    private Context mCtx;

    public MultiAdapter(Context ctx, ArrayList<EventEntry> listItems) {
        this.mListItems = listItems;
        this.mCtx = ctx;
        mLayoutInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // A null convert view means there is no row to recycle, so the row is inflated and given a
        // holder; later binds then skip the findViewById lookups.
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.listitem_multi, null);
            ViewHolder viewHolder = new ViewHolder(v);
            v.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        EventEntry item = mListItems.get(position);

        if (item != null) {
            holder.conferenceName.setText(item.getConferenceName());
            holder.datetime.setText(getFormattedDate(item.getStartDatetime(), item.getEndDatetime()));
            // Any value other than the text "false", including null, counts as an image URL.
            if (!"false".equals(item.getImageUrl())) {
                holder.imageView.setVisibility(View.VISIBLE);
                // Clears the picture left by a recycled row so it is not shown while the new image
                // loads.
                holder.imageView.setImageDrawable(null);
                holder.conferenceName.setGravity(Gravity.LEFT);
                holder.datetime.setGravity(Gravity.LEFT);

                AssetsLoader.getImageLoader(mCtx).DisplayImage(item.getImageUrl(), holder.imageView);
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);

                float screenRatio = Utils.getDisplayWidth(mCtx) / Utils.getDisplayHeight(mCtx);

            }
            else if("false".equals(item.getImageUrl())) {
                holder.conferenceName.setGravity(Gravity.CENTER);
                holder.datetime.setGravity(Gravity.CENTER);
                holder.imageView.setVisibility(View.GONE);

                int sizeAsDp = 200;
                int sizeAsPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeAsDp,
                        mCtx.getResources().getDisplayMetrics());
            }

        }
        return v;
    }

    private static class ViewHolder {
        protected TextView eventName;
        protected TextView conferenceName;
        protected TextView datetime;
        protected ImageView imageView;
        protected LinearLayout layout;

        public ViewHolder(View v) {
            eventName = (TextView) v.findViewById(R.id.eventName);
            conferenceName = (TextView) v.findViewById(R.id.conferenceName);
            datetime = (TextView) v.findViewById(R.id.datetime);
            imageView = (ImageView) v.findViewById(R.id.photo);
            layout = (LinearLayout) v.findViewById(R.id.part);
        }
    }

    /**
     * Builds a label from two dates read as yyyy-MM-dd and picks the shortest form. Different
     * years give both full dates. The same day gives one date. The same month gives a day range
     * with one month. Otherwise it gives two day-month pairs with one year. For example, days 3
     * and 5 of one month give "3-5" followed by the month and the year.
     */
    private String getFormattedDate(String startDate, String endDate) {
        String result = "";

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        // LLL gives the short stand-alone month name in the default locale.
        SimpleDateFormat monthFormat = new SimpleDateFormat("LLL");
        SimpleDateFormat dayFormat = new SimpleDateFormat("d");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

        try {

            Date start_parsed_date = inputFormat.parse(startDate);
            String start_month = monthFormat.format(start_parsed_date);
            String start_day = dayFormat.format(start_parsed_date);
            String start_year = yearFormat.format(start_parsed_date);

            Date end_parsed_date = inputFormat.parse(endDate);
            String end_month = monthFormat.format(end_parsed_date);
            String end_day = dayFormat.format(end_parsed_date);
            String end_year = yearFormat.format(end_parsed_date);

            if (!start_year.equals(end_year)) {
                result += start_day + " " + start_month + " " + start_year + " - " + end_day + " " + end_month + " " + end_year;
            } else {

                // Both dates were parsed from date-only text, so equal Date objects mean the same
                // calendar day.
                if (start_parsed_date.equals(end_parsed_date)) {
                    result += start_day + " " + start_month + " " + start_year;
                } else {

                    if (start_month.equals(end_month)) {
                        result += start_day + "-" + end_day + " " + start_month + " " + start_year;
                    } else {
                        result += start_day + " " + start_month + " - " + end_day + " " + end_month + " " + start_year;
                    }
                }
            }

        } catch (ParseException e) {
            // A date that fails to parse leaves result empty, because text is appended only after
            // both dates parse.
            e.printStackTrace();
        }

        return result;
    }
}
