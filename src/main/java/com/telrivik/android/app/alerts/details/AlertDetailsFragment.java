/*
 * Shows one stored alert, found by the id in the fragment's arguments through the content
 * provider, and marks it read both on the server and in the local table. create puts the id into
 * the arguments and onCreateView finds the views. onActivityCreated queries the cursor and, when a
 * row exists, setBasicInfo fills the title, content and date, marks an unread alert, and shows a
 * link button when more_info_text is non-empty. mAlert stays open until onDestroyView closes it,
 * and the button's click handler reads from it.
 */
package com.telrivik.android.app.alerts.details;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.alerts.Model;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlertDetailsFragment extends Fragment {

    /**
     * Argument key for the alert id; AlertDetailsActivity reads the same key from its launching
     * intent.
     */
    public static final String KEY_ID_ALERT = "KEY_ID_ALERT";
    private TextView mAlertContent;
    private TextView mAlertDate;
    private TextView mAlertTitle;
    private Button mButton;
    /**
     * Cursor over the matching rows; setBasicInfo and the click handler read from its current
     * position.
     */
    private Cursor mAlert;

    public static AlertDetailsFragment create(String id_alert) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID_ALERT, id_alert);

        AlertDetailsFragment fragment = new AlertDetailsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_detrails, container, false);

        mAlertContent = (TextView) view.findViewById(R.id.alertContent);
        mAlertTitle = (TextView) view.findViewById(R.id.alertTitle);
        mAlertDate = (TextView) view.findViewById(R.id.alertDate);
        mButton = (Button) view.findViewById(R.id.button);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String id_alert = getArguments().getString(KEY_ID_ALERT);

        // LIKE treats the id as a pattern, so a % or _ in it could match other rows; only the
        // first row is shown.
        mAlert = getActivity().getContentResolver().query(TelrivikContract.AlertsEntry.CONTENT_URI,
                null,
                "id_alert LIKE ?",
                new String[]{id_alert},
                null);

        // An id with no stored row (news removed meanwhile) leaves the screen empty.
        if (mAlert.moveToFirst()) {
            setBasicInfo();
        }
    }

    /**
     * The cursor stays open while the view can be tapped, and each new view queries it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAlert.close();
    }

    /**
     * Returns the full weekday name in the default locale, or an empty string if parsing fails;
     * parse reads only the leading yyyy-MM-dd, so trailing text such as a time is ignored.
     */
    private String getWeekDay(String date) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");

        String weekday = "";
        try {
            c.setTime(sdf1.parse(date));
            weekday = sdf2.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return weekday;
    }

    /**
     * Uses the same parsing as getWeekDay; the output has an unpadded day, so the 3rd prints as
     * "3", then the abbreviated standalone month and the four-digit year.
     */
    private String getFormattedDate(String date) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("d LLL yyyy");

        String formatted_date = "";
        try {
            c.setTime(sdf1.parse(date));
            formatted_date = sdf2.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formatted_date;
    }

    private void setBasicInfo() {

        final String date = mAlert.getString(mAlert.getColumnIndex("date_instert"));
        mAlertContent.setText(mAlert.getString(mAlert.getColumnIndex("content")));
        mAlertTitle.setText(mAlert.getString(mAlert.getColumnIndex("title")));
        // The date shows as the weekday, a comma, then the formatted date, both taken from
        // date_instert.
        mAlertDate.setText(getWeekDay(date) + ", " + getFormattedDate(date));

        // is_read is stored as the text "true" or "false"; any other value skips marking.
        if (mAlert.getString(mAlert.getColumnIndex("is_read")).equals("false")) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_read", "true");

            Model model = new Model(getActivity());
            // The server result is only logged and failures are ignored, so the local row below is
            // marked read whether or not the server accepted it.
            model.markAsRead(mAlert.getString(mAlert.getColumnIndex("id_news")), new OnDataReceivedListener<String>() {
                @Override
                public void onDataReceived(String data) {
                    Log.d("markAsRead", data);
                }
            }, new OnDataFailureListener() {
                @Override
                public void onFailure(com.telrivik.android.utils.api.Error error) {

                }
            });

            // The local row is matched by id_alert, while the server was given id_news; both come
            // from the same cursor row.
            int updateCount = getActivity().getContentResolver().update(TelrivikContract.AlertsEntry.CONTENT_URI, contentValues,
                    "id_alert LIKE ? ",
                    new String[]{mAlert.getString(mAlert.getColumnIndex("id_alert"))}
            );

            Log.d("AlertaDetailsFragment", "updateuje" + updateCount);

        }

        // An empty more_info_text hides the button; the URL is not read until the button is
        // tapped.
        if (!mAlert.getString(mAlert.getColumnIndex("more_info_text")).isEmpty()) {
            mButton.setVisibility(View.VISIBLE);
            mButton.setText(mAlert.getString(mAlert.getColumnIndex("more_info_text")));
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the cursor at tap time, not copied when the button was
                    // set up.
                    String url = mAlert.getString(mAlert.getColumnIndex("more_info_url"));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                }
            });
        } else {
            mButton.setVisibility(View.GONE);
        }
    }
}
