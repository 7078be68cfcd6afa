/*
 * Shows the multi-details layout as its content and does nothing else on creation.
 */
package com.telrivik.android.app.multi;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.telrivik.android.R;

public class MultiActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_details);
    }
}
