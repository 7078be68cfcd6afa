/*
 * Builds the conference "about" screen from values held in default SharedPreferences: name, logo
 * URL, description and social links. getData reads them, and setData fills the views and hides
 * each social button whose value is empty. attachEvents tints the buttons and opens an intent on
 * each tap. When a logo is shown, scrolling drives a parallax: the logo moves at half the scroll
 * speed, the name bar follows the scroll until it reaches its own height, and the action bar title
 * switches between section name and conference name. The host activity is cast to MainActivity and
 * ActionBarActivity throughout.
 */
package com.telrivik.android.app.about;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.views.ScrollLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutConferenceFragment extends Fragment {
    /**
     * Bundle key for the name bar's vertical position across configuration changes.
     */
    private static final String KEY_NAMEBAR_TRANSITION = "KEY_NAMEBAR_TRANSITION";

    private LinearLayout mDescriptionHeaderLL;
    private LinearLayout mNameContainerLL;
    private ImageView mConferenceLogoIV;
    private View mConferneceNamePlaceholderV;
    private View mPlaceholderV;
    private TextView mConferenceDescriptionTV;
    private TextView mConferenceNameTV;
    private ImageButton mFacebookIB;
    private ImageButton mTwitterIB;
    private ImageButton mEmailIB;
    private ImageButton mPhoneIB;
    private ImageButton mWebsiteIB;
    private ImageButton mFoursquareIB;
    private ImageButton mYouTubeIB;

    private ScrollLayout mScrollView;
    /**
     * Created fully opaque (alpha 255) here, unlike the transparent start used by the activity's
     * own drawable.
     */
    private ColorDrawable mActionBarBg;

    private String mSectionName;
    private String mImageUrl;
    private String mName;
    private String mFb;
    private String mTwitter;
    private String mEmail;
    private String mPhone;
    private String mWebsite;
    private String mFoursquare;
    private String mYouTube;

    private String mDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_about_conference, container, false);
        createViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_first_color));
        mActionBarBg.setAlpha(255);

        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(mSectionName);

        // attachEvents can run before getData because its listeners read the fields only when they
        // fire. setData must follow getData, since it calls isEmpty on the loaded strings, which
        // are null before then.
        attachEvents();
        getData();
        setData();

        // Restored only in portrait. The saved value is getTop, the layout top, which does not
        // include translation applied while scrolling.
        if (savedInstanceState != null)
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mNameContainerLL.setY(savedInstanceState.getInt(KEY_NAMEBAR_TRANSITION));

        // Google analytics
        Tracker t = App.getGaTracker();
        // Reports an analytics screen view each time the activity is created.
        t.setScreenName("Android: About");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NAMEBAR_TRANSITION, mNameContainerLL.getTop());
    }


    private void createViews(ViewGroup view) {
        // Default action bar title, shown whenever the conference name has not scrolled under the
        // bar.
        mSectionName = getResources().getString(R.string.c_about);
        mDescriptionHeaderLL = (LinearLayout) view.findViewById(R.id.descriptionHeader);
        mNameContainerLL = (LinearLayout) view.findViewById(R.id.conferneceNameContainer);
        mConferneceNamePlaceholderV = view.findViewById(R.id.conferneceNamePlaceholder);
        mScrollView = (ScrollLayout) view.findViewById(R.id.scrollLayout);
        mFacebookIB = (ImageButton) view.findViewById(R.id.conferenceFb);
        mTwitterIB = (ImageButton) view.findViewById(R.id.conferenceTwitter);
        mEmailIB = (ImageButton) view.findViewById(R.id.conferenceEmail);
        mPhoneIB = (ImageButton) view.findViewById(R.id.conferencePhone);
        mWebsiteIB = (ImageButton) view.findViewById(R.id.conferenceWWW);
        mFoursquareIB = (ImageButton) view.findViewById(R.id.conferenceFoursquare);
        mYouTubeIB = (ImageButton) view.findViewById(R.id.conferenceYouTube);
        mConferenceLogoIV = (ImageView) view.findViewById(R.id.conferenceLogo);
        mConferenceDescriptionTV = (TextView) view.findViewById(R.id.conferenceDescription);
        mConferenceNameTV = (TextView) view.findViewById(R.id.conferenceName);
        mPlaceholderV = view.findViewById(R.id.placeholder);
    }

    /**
     * Every key defaults to "", so a missing preference counts as absent in the isEmpty checks.
     * For the image URL the literal "false" counts as absent too.
     */
    private void getData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mName = sharedPreferences.getString("KEY_CONFERENCE_NAME", "");
        mImageUrl = sharedPreferences.getString("KEY_CONFERENCE_IMAGE_URL", "");
        mDescription = sharedPreferences.getString("KEY_CONFERENCE_DESCRIPTION", "");
        mFb = sharedPreferences.getString("KEY_CONFERENCE_FACEBOOK", "");
        mTwitter = sharedPreferences.getString("KEY_CONFERENCE_TWITTER", "");
        mEmail = sharedPreferences.getString("KEY_CONFERENCE_EMAIL", "");
        mPhone = sharedPreferences.getString("KEY_CONFERENCE_PHONE", "");
        mWebsite = sharedPreferences.getString("KEY_CONFERENCE_WEBSITE", "");
        mFoursquare = sharedPreferences.getString("KEY_CONFERENCE_FOURSQUARE", "");
        mYouTube = sharedPreferences.getString("KEY_CONFERENCE_YOUTUBE", "");
    }

    /**
     * Picks one of two layouts. With a logo, the placeholder matches the logo height and the name
     * bar sits below it. Without one, the action bar is made opaque and the placeholder reserves
     * space for the name bar plus the action bar.
     */
    private void setData() {
        // Ładuje obraz, ale nie w landscapie
        if (!mImageUrl.isEmpty() && !mImageUrl.equals("false") && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            AssetsLoader.getImageLoader(getActivity()).DisplayImage(mImageUrl, mConferenceLogoIV);
            mConferenceLogoIV.setVisibility(View.VISIBLE);
            mScrollView.setBackgroundColor(getResources().getColor(R.color.transparent));

            // Resize conference name placeholder
            mNameContainerLL.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so it runs after layout, when getHeight returns the measured height
                    // instead of 0. The name placeholder params take the name bar height.
                    ViewGroup.LayoutParams params = mConferneceNamePlaceholderV.getLayoutParams();
                    params.height = mNameContainerLL.getHeight();
                }
            });

            // Resize placeholder and update content on create
            mConferenceLogoIV.post(new Runnable() {
                @Override
                public void run() {
                    // Format placeholder
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mConferenceLogoIV.getHeight());
                    // Placeholder as tall as the logo, so the scrolling content starts just below
                    // it.
                    mPlaceholderV.setLayoutParams(params);

                    // Set conference name container position
                    mNameContainerLL.setY(mConferenceLogoIV.getBottom());
                    // Applies the current scroll offset at once, so the name bar, logo offset and
                    // title are right after creation or restore, before any scroll event.
                    updateNameContainer();
                }
            });
        } else {
            ((MainActivity) getActivity()).setActionBarBgAlpha(255);

            // No logo, so no parallax. The placeholder reserves both heights; for example, a 120px
            // name bar and a 56px action bar give 176px.
            mNameContainerLL.post(new Runnable() {
                @Override
                public void run() {
                    int nameContainerHeight = mNameContainerLL.getHeight();
                    int actionBarHeight = ((ActionBarActivity) getActivity()).getSupportActionBar().getHeight();
                    int placeholderHeight = nameContainerHeight + actionBarHeight;

                    // Format placeholder
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeholderHeight);
                    mPlaceholderV.setLayoutParams(params);
                }
            });
        }

        // nie ładuje description jesli nie ma tekstu
        if (!mDescription.isEmpty()) {
            mConferenceDescriptionTV.setText(mDescription);
            mDescriptionHeaderLL.setVisibility(View.VISIBLE);
        }

        mConferenceNameTV.setText(mName);
        // Each social button shows only when its preference value is non-empty, so a link that is
        // never set can't be tapped.
        mConferenceDescriptionTV.setVisibility(mDescription.isEmpty() ? View.GONE : View.VISIBLE);
        mFacebookIB.setVisibility(mFb.isEmpty() ? View.GONE : View.VISIBLE);
        mTwitterIB.setVisibility(mTwitter.isEmpty() ? View.GONE : View.VISIBLE);
        mEmailIB.setVisibility(mEmail.isEmpty() ? View.GONE : View.VISIBLE);
        mPhoneIB.setVisibility(mPhone.isEmpty() ? View.GONE : View.VISIBLE);
        mWebsiteIB.setVisibility(mWebsite.isEmpty() ? View.GONE : View.VISIBLE);
        mFoursquareIB.setVisibility(mFoursquare.isEmpty() ? View.GONE : View.VISIBLE);
        mYouTubeIB.setVisibility(mYouTube.isEmpty() ? View.GONE : View.VISIBLE);
        Log.d("AboutConference", "!" + mYouTubeIB.getVisibility());

    }

    private void attachEvents() {
        // Scroll events feed updateContentOnScroll with the new top offset t.
        mScrollView.setOnScrollChangedListener(new ScrollLayout.OnScrollChangedListener() {
            @Override
            public void onScroll(ScrollView view, int l, int t, int oldl, int oldt) {
                // Parallax runs only when a logo is shown: a logo URL other than "false" exists and
                // the screen is not in landscape.
                if (!mImageUrl.isEmpty() && !mImageUrl.equals("false") && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
                    updateContentOnScroll(t);
            }
        });

        // Same channel split as the drawer icons. Example 0xFF336699 gives red 51, green 102, blue
        // 153.
        int colorFilter = getActivity().getResources().getColor(R.color.c_social_icons_color);
        int red = (colorFilter & 0xFF0000) / 0xFFFF;
        int green = (colorFilter & 0xFF00) / 0xFF;
        int blue = colorFilter & 0xFF;

        // Colour rows hold only constant offsets and alpha is copied, so each background becomes a
        // solid shape in the social icon colour.
        float[] matrix = {0, 0, 0, 0, red
                , 0, 0, 0, 0, green
                , 0, 0, 0, 0, blue
                , 0, 0, 0, 1, 0};

        // One filter instance is shared by all seven button backgrounds.
        ColorFilter colorFilt = new ColorMatrixColorFilter(matrix);

        Drawable bg = mFacebookIB.getBackground();
        bg.setColorFilter(colorFilt);
        mFacebookIB.setBackgroundDrawable(bg);
        mFacebookIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fbIntent = new Intent();
                fbIntent.setAction(Intent.ACTION_VIEW);
                fbIntent.setData(Uri.parse(mFb));
                startActivity(fbIntent);
            }
        });

        bg = mTwitterIB.getBackground();
        bg.setColorFilter(colorFilt);
        mTwitterIB.setBackgroundDrawable(bg);
        mTwitterIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent twitterIntent = new Intent();
                twitterIntent.setAction(Intent.ACTION_VIEW);

                // Zawiera @, ale nie na początku
                if (!mTwitter.startsWith("@") && mTwitter.contains("@")) {
                    mTwitter = mTwitter.split("@")[1];
                    mTwitter = "@" + mTwitter;
                    twitterIntent.setData(Uri.parse("https://twitter.com/#!/" + mTwitter));

                    // Zawiera #
                } else if (mTwitter.contains("#"))
                    twitterIntent.setData(Uri.parse(mTwitter));

                    // Bez #
                else
                    twitterIntent.setData(Uri.parse("https://twitter.com/#!/" + mTwitter));

                startActivity(twitterIntent);
            }
        });

        bg = mEmailIB.getBackground();
        bg.setColorFilter(colorFilt);
        mEmailIB.setBackgroundDrawable(bg);
        mEmailIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that send mail to
                // the stored address.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mEmail));

                startActivity(Intent.createChooser(intent, "Wyślij e-mail"));
            }
        });

        bg = mPhoneIB.getBackground();
        bg.setColorFilter(colorFilt);
        mPhoneIB.setBackgroundDrawable(bg);
        mPhoneIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed before the tel: URI is built. ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                String tmp = "tel:" + mPhone.trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(tmp));
                startActivity(intent);
            }
        });

        bg = mWebsiteIB.getBackground();
        bg.setColorFilter(colorFilt);
        mWebsiteIB.setBackgroundDrawable(bg);
        mWebsiteIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stored string is parsed as it stands, so it must carry its own scheme for a
                // browser or app to handle it.
                intent.setData(Uri.parse(mWebsite));
                startActivity(intent);
            }
        });

        bg = mFoursquareIB.getBackground();
        bg.setColorFilter(colorFilt);
        mFoursquareIB.setBackgroundDrawable(bg);
        mFoursquareIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mFoursquare));
                startActivity(intent);
            }
        });

        bg = mYouTubeIB.getBackground();
        bg.setColorFilter(colorFilt);
        mYouTubeIB.setBackgroundDrawable(bg);
        mYouTubeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mYouTube));
                startActivity(intent);
            }
        });
    }

    /**
     * Example with logo 300px, action bar 56px, name bar 80px. At t=100, scroll_y=200: the name
     * bar moves 200, the logo moves -50 and the section title stays. At t=400, scroll_y=-100: the
     * name bar is clamped to -80 and translation_y to -56. Since -56 < -28, the conference name
     * becomes the title.
     */
    private void updateContentOnScroll(int t) {
        Log.d("updateContentOnScroll", t + "<>");

        // Made visible on each call, so the bar appears only once the parallax path has run.
        mNameContainerLL.setVisibility(View.VISIBLE);
        int scroll_y = -t + mConferenceLogoIV.getHeight();
        int translation_y = Math.max(scroll_y, -((ActionBarActivity) getActivity()).getSupportActionBar().getHeight());
        // The name bar stops at minus its own height, so it never slides further than fully hidden
        // above its start.
        int translation_yy = Math.max(scroll_y, -mNameContainerLL.getHeight());

        // Update position of conference namebar
        mNameContainerLL.setTranslationY(translation_yy);


        // Update parallax effect for image
        mConferenceLogoIV.setTranslationY(-t / 2);

        // Check if update action bar title
        boolean updateActionBarTitle = translation_y < -((ActionBarActivity) getActivity()).getSupportActionBar().getHeight() / 2;
        // translation_y is clamped at minus the action bar height, so the title switches once
        // scroll_y drops below half that height, that is when t exceeds the logo height plus half
        // the bar.
        if (updateActionBarTitle)
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mName);
        else
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mSectionName);
    }

    /**
     * Brings any pending scroll up to date before reading getScrollY, so the layout matches the
     * actual scroll position.
     */
    private void updateNameContainer() {
        mScrollView.computeScroll();
        updateContentOnScroll(mScrollView.getScrollY());
    }
}
