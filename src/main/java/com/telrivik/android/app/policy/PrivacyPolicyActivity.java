/*
 * Shows the text of a named file, supplied by the launching intent, as HTML in a WebView. onCreate
 * registers mReceiver and then starts TextFromFileIntentService with the filename. The receiver
 * wraps the broadcast text in a page and loads it. The receiver is registered from onCreate until
 * onDestroy.
 */
package com.telrivik.android.app.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.utils.TextFromFileIntentService;

public class PrivacyPolicyActivity extends ActionBarActivity {
    private static final String FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * The receiver registered in onCreate filters on this action, so only broadcasts carrying
     * exactly this string reach it.
     */
    public static final String TEXT_INTENT_FILTER = MainActivity.class.getName() + "TEXT_INTENT_FILTER";
    public static final String BUNDLE_TEXT_FILENAME = MainActivity.class.getName() + "TEXT_INTENT_FILTER";
    public static final String BUNDLE_TEXT_TITLE = PrivacyPolicyActivity.class.getName() + "BUNDLE_TEXT_TITLE";
    private WebView mWeb;
    private String mHtml;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra(TextFromFileIntentService.EXTRA_TEXT_RESULT);
            // The text is inserted without escaping, so any HTML markup in the file is rendered
            // rather than shown literally.
            mHtml = "<html>" +
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />"
                    + "<body>"+
                    "<div style=\"display: block;margin-top:-32px;padding: 12px;\">"
                    + text +
                    "</div></body></html>";
            // Guards against a broadcast arriving when the view is not set; mHtml is kept either
            // way.
            if (mWeb != null) {
                // The asset base URL makes the relative href "style.css" resolve to the stylesheet
                // in the app's assets.
                mWeb.loadDataWithBaseURL("file:///android_asset/", mHtml, "text/html", "utf-8", null);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The action-bar home button closes this screen; returning true marks the event as
            // consumed.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_privacy_policy);
        mWeb = (WebView) findViewById(R.id.privacyPolicy);
        if (mHtml != null) {
            mWeb.loadDataWithBaseURL("file:///android_asset/", mHtml, "text/html", "utf-8", null);
        }
        // The receiver is registered before the service starts, so a result broadcast cannot
        // arrive before anything is listening for it.
        registerReceiver(mReceiver, new IntentFilter(PrivacyPolicyActivity.TEXT_INTENT_FILTER));
        getSupportActionBar().setTitle(getIntent().getStringExtra(BUNDLE_TEXT_TITLE));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A transparent drawable replaces the action-bar icon so that only the title and up arrow
        // show.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(R.color.transparent)));
        Intent service = new Intent(this, TextFromFileIntentService.class);
        service.putExtra(TextFromFileIntentService.EXTRA_TEXT, getIntent().getStringExtra(BUNDLE_TEXT_FILENAME));
        startService(service);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate so that it stops receiving broadcasts
        // once the activity is destroyed.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

}
