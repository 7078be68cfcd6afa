/*
 * Shows one community member's profile, read from the users table by id_user. onCreateView only
 * looks up the views. onActivityCreated sends the analytics hit, fills the views from the first
 * matching row while hiding empty lines, then ties the scroll position to the host's action bar
 * opacity.
 */
package com.telrivik.android.app.community;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.ScrollLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows one user of the local users table. Scrolling the photo away fades in the host's action
 * bar.
 */
public class CommunityDetailsFragment extends Fragment {

    /**
     * Arguments key for the user id, so a recreated fragment queries the same user.
     */
    private static final String KEY_USER_ID = "KEY_USER_ID";

    private ScrollLayout mScrollView;
    private ImageView mPhoto;
    private TextView mLetter;
    private TextView mName;
    private TextView mHeadline;
    private TextView mCountry;
    private TextView mDescription;
    private TextView mExperience;
    private TextView mEducation;
    private TextView mEmail;
    private TextView mPhone;

    /**
     * The flag has no use here; callers pass false.
     */
    public static CommunityDetailsFragment newInstance(String idUser, boolean flag) {
        // The id is stored as a string and matched against id_user with LIKE.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_ID, idUser);

        CommunityDetailsFragment fragment = new CommunityDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community_details, container, false);
        mScrollView = (ScrollLayout) view.findViewById(R.id.scrollLayout);
        mPhoto = (ImageView) view.findViewById(R.id.userPhoto);
        mLetter = (TextView) view.findViewById(R.id.userLetter);
        mName = (TextView) view.findViewById(R.id.userName);
        mHeadline = (TextView) view.findViewById(R.id.userHeadline);
        mCountry = (TextView) view.findViewById(R.id.userCountry);
        mDescription = (TextView) view.findViewById(R.id.userDescription);
        mExperience = (TextView) view.findViewById(R.id.userExperience);
        mEducation = (TextView) view.findViewById(R.id.userEducation);
        mEmail = (TextView) view.findViewById(R.id.userEmail);
        mPhone = (TextView) view.findViewById(R.id.userPhone);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A screen hit is sent every time the activity is created, rotations included.
        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Community Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Runs on the UI thread each time, and only the first matching row is used.
        Cursor user = getActivity().getContentResolver().query(TelrivikContract.UsersEntry.CONTENT_URI, null,
                "id_user LIKE ?", new String[]{getArguments().getString(KEY_USER_ID)}, null);
        // With no matching row, the views keep their layout defaults.
        if (user.moveToFirst()) {
            String firstName = user.getString(user.getColumnIndex("firstname"));
            // The name is set directly rather than through setText, so its line is always shown.
            mName.setText(firstName + " " + user.getString(user.getColumnIndex("lastname")));
            // The letter is the uppercased first character of the first name: "anna" gives "A",
            // and an empty name gives no letter.
            mLetter.setText(firstName.isEmpty() ? "" : firstName.substring(0, 1).toUpperCase());
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(user.getString(user.getColumnIndex("image_url")), mPhoto);
            setText(mHeadline, user.getString(user.getColumnIndex("headline")));
            setText(mCountry, user.getString(user.getColumnIndex("country_name")));
            setText(mDescription, user.getString(user.getColumnIndex("description")));
            setText(mExperience, user.getString(user.getColumnIndex("experience")));
            setText(mEducation, user.getString(user.getColumnIndex("education")));
            setText(mEmail, user.getString(user.getColumnIndex("email")));
            setText(mPhone, user.getString(user.getColumnIndex("phone")));
        }
        // Every value has been copied into the views, so the cursor is no longer needed.
        user.close();

        // The bar is opaque once the photo has scrolled away.
        mScrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            // The host must be CommunityDetailsActivity, because the activity is cast to it on
            // every scroll event.
            @Override
            public void onScroll(ScrollView view, int l, int t, int oldl, int oldt) {
                // The floor of 1 avoids division by zero before the photo is laid out. Alpha is t
                // * 255 / height, capped at 255: with a 400 px photo, a 100 px scroll gives 63,
                // and 400 px or more gives 255.
                int height = Math.max(mPhoto.getHeight(), 1);
                ((CommunityDetailsActivity) getActivity()).setActionBarBgAlpha(Math.min(255, t * 255 / height));
            }
        });
    }

    /**
     * Empty (or null) values hide their line.
     */
    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
