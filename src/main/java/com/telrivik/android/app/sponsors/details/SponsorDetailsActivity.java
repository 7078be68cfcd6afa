/*
 * Displays one sponsor read from the content provider. onCreate sets up the action bar, sends a
 * screen hit, parses the sponsor id from the launching intent and passes the first row of the
 * query to showSponsor, which fills every view. Each text field goes through setText, which hides
 * empty values and can attach an intent that a tap starts. setLink and the phone and e-mail fields
 * build those intents from the trimmed value. The cursor is closed after this single read.
 */
package com.telrivik.android.app.sponsors.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Shows one sponsor from the provider: logo (or name), title, description, address and the
 * contact entries it has. Tapping a contact entry dials, writes a mail or opens the link.
 */
public class SponsorDetailsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor_details);

        // The action bar is tinted with the c_first_color resource. The up arrow enabled next is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Sponsor Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        // The list passes id_sponsor as a string extra.
        Cursor c = getContentResolver().query(TelrivikContract.SponsorsEntry.buildSponsorsUri(
                Long.parseLong(getIntent().getStringExtra("KEY_ID_SPONSOR"))), null, null, null, null);
        // An unknown id gives an empty cursor, and the layout stays unfilled.
        if (c.moveToFirst()) {
            showSponsor(c);
        }
        c.close();
    }

    private void showSponsor(Cursor c) {
        String name = c.getString(c.getColumnIndex("name"));
        // The name also becomes the action bar title, so it is shown even when the logo takes the
        // place of the name view.
        getSupportActionBar().setTitle(name);

        ImageView logo = (ImageView) findViewById(R.id.sponsorLogo);
        TextView nameTV = (TextView) findViewById(R.id.sponsorName);
        String logoUrl = c.getString(c.getColumnIndex("image_url"));
        int width = c.getInt(c.getColumnIndex("image_width"));
        // The logo is used only when there is a URL and a positive width; the width check also
        // keeps the division below from dividing by zero. Otherwise the name text stands in for
        // the logo.
        if (logoUrl != null && !logoUrl.isEmpty() && width > 0) {
            // The logo spans the screen width and keeps its own height/width ratio.
            logo.getLayoutParams().height = Utils.getDisplayWidth(this) * c.getInt(c.getColumnIndex("image_height")) / width;
            AssetsLoader.getImageLoader(this).DisplayImage(logoUrl, logo);
            nameTV.setVisibility(View.GONE);
        } else {
            logo.setVisibility(View.GONE);
            nameTV.setText(name);
        }

        setText(R.id.sponsorTitle, c.getString(c.getColumnIndex("title")), null);
        setText(R.id.sponsorDescription, c.getString(c.getColumnIndex("description")), null);
        // The trim removes the space left over when the zip code or the city is empty.
        String city = (Utils.parseText(c.getString(c.getColumnIndex("zip_code"))) + " "
                + Utils.parseText(c.getString(c.getColumnIndex("city")))).trim();
        // The address and the city line are joined by a newline, and the trim drops that newline
        // when one side is empty. An address that is empty on both sides hides the view.
        setText(R.id.sponsorAddress, (Utils.parseText(c.getString(c.getColumnIndex("address"))) + "\n" + city).trim(), null);

        String phone = Utils.parseText(c.getString(c.getColumnIndex("phone"))).trim();
        // The dial intent is built even for an empty number, but setText then hides the view and
        // never attaches the intent.
        setText(R.id.sponsorPhone, phone, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        String email = Utils.parseText(c.getString(c.getColumnIndex("email"))).trim();
        setText(R.id.sponsorEmail, email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        setLink(R.id.sponsorWebsite, c.getString(c.getColumnIndex("website")));
        setLink(R.id.sponsorFacebook, c.getString(c.getColumnIndex("facebook")));
        setLink(R.id.sponsorTwitter, c.getString(c.getColumnIndex("twitter")));
        setLink(R.id.sponsorLinkedIn, c.getString(c.getColumnIndex("linked_in")));
        setLink(R.id.sponsorYoutube, c.getString(c.getColumnIndex("youtube")));
        setText(R.id.sponsorFax, c.getString(c.getColumnIndex("fax")), null);
    }

    /**
     * Opens the address in a browser; "http://" is added when it has no scheme.
     */
    private void setLink(int viewId, String url) {
        url = Utils.parseText(url).trim();
        setText(viewId, url, new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url : "http://" + url)));
    }

    /**
     * Shows a non-empty value; with an intent, a tap starts it. Empty values hide the view.
     */
    private void setText(int viewId, String value, final Intent action) {
        TextView tv = (TextView) findViewById(viewId);
        // Emptiness is judged on the parsed and trimmed value, but the raw value is what gets
        // shown.
        if (Utils.parseText(value).trim().isEmpty()) {
            tv.setVisibility(View.GONE);
            return;
        }
        tv.setText(value);
        // Title, description, address and fax pass null, so they stay plain text with no tap
        // action.
        if (action != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(action);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity and returns to whatever started it; it does not
        // navigate to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
