package com.telrivik.android.app.navigation.navigate;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telrivik.android.R;

/**
 * Shows the found route on its floor map, or both floor maps of a two-floor route, and opens the
 * step-by-step directions.
 */
public class NavigateActivity extends ActionBarActivity {

    /**
     * Both legend layouts and the button bar are only looked up here and are exposed through the
     * getters at the end.
     */
    private LinearLayout mLegendLL;
    private LinearLayout mLegendLandLL;
    private View mButtonBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));

        mLegendLL = (LinearLayout) findViewById(R.id.legendLL);
        mLegendLandLL = (LinearLayout) findViewById(R.id.legendLandLL);
        mButtonBar = findViewById(R.id.buttonBarLL);

        // Read from the launch intent on every create, so the route survives recreation without
        // being saved in the bundle.
        final boolean isMultifloor = getIntent().getBooleanExtra(StepByStepActivity.KEY_IS_MULTIFLOOR, false);
        String[] filenames = getIntent().getStringArrayExtra(StepByStepActivity.KEY_FILENAME);
        Button secondPartBtn = (Button) findViewById(R.id.secondPartBtn);

        // After recreation the fragment manager restores the map fragments itself, so adding them
        // again would stack duplicates.
        if (savedInstanceState == null) {
            if (isMultifloor) {
                // filenames[0] belongs to the first floor and filenames[1] to the second, so a
                // two-floor route needs both entries.
                getFragmentManager().beginTransaction()
                        .replace(R.id.firstMapContainer, NavigateFragment.newInstance(
                                getIntent().getParcelableArrayListExtra(StepByStepActivity.KEY_FIRST_PATH),
                                getIntent().getStringExtra(StepByStepActivity.KEY_FIRST_FLOOR_ID), filenames[0]))
                        .replace(R.id.secondMapContainer, NavigateFragment.newInstance(
                                getIntent().getParcelableArrayListExtra(StepByStepActivity.KEY_SECOND_PATH),
                                getIntent().getStringExtra(StepByStepActivity.KEY_SECOND_FLOOR_ID), filenames[1]))
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .replace(R.id.firstMapContainer, NavigateFragment.newInstance(
                                getIntent().getParcelableArrayListExtra(NavigateFragment.KEY_PATH),
                                getIntent().getStringExtra(NavigateFragment.KEY_FLOOR_ID), filenames[0]))
                        .commit();
            }
        }
        // Visibility is set outside the bundle check because the views are rebuilt on every
        // create.
        findViewById(R.id.secondMapContainer).setVisibility(isMultifloor ? View.VISIBLE : View.GONE);
        secondPartBtn.setVisibility(isMultifloor ? View.VISIBLE : View.GONE);

        findViewById(R.id.stepByStepBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button always asks for part 1; for a one-floor route the part number is
                // not passed on.
                startStepByStep(isMultifloor, 1);
            }
        });
        secondPartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only for two-floor routes, so it always starts the second
                // part.
                startStepByStep(true, 2);
            }
        });
    }

    /**
     * The step-by-step screen reads the route under the KEY_FIRST_* names, also for one floor.
     */
    private void startStepByStep(boolean isMultifloor, int whichPart) {
        Intent route = getIntent();
        Intent intent = new Intent(this, StepByStepActivity.class);
        intent.putExtra(StepByStepActivity.KEY_IS_MULTIFLOOR, isMultifloor);
        intent.putExtra(StepByStepActivity.KEY_FILENAME, route.getStringArrayExtra(StepByStepActivity.KEY_FILENAME));
        if (isMultifloor) {
            // All extras of the launch intent are copied, so the paths and ids of both floors
            // reach the next screen unchanged.
            intent.putExtras(route);
            intent.putExtra(StepByStepActivity.KEY_WHICH_PART, whichPart);
        } else {
            intent.putParcelableArrayListExtra(StepByStepActivity.KEY_FIRST_PATH, route.getParcelableArrayListExtra(NavigateFragment.KEY_PATH));
            // The node id list is copied as well; if the extra is missing, a null arrives there.
            intent.putStringArrayListExtra(StepByStepActivity.KEY_FIRST_PATH_IDS, route.getStringArrayListExtra(NavigateFragment.KEY_PATH_NODES_IDS));
            intent.putExtra(StepByStepActivity.KEY_FIRST_FLOOR_ID, route.getStringExtra(NavigateFragment.KEY_FLOOR_ID));
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the view found in onCreate; it is null if called before onCreate has run.
     */
    public LinearLayout getLegendLayout() {
        return mLegendLL;
    }

    public LinearLayout getLegendLandLayout() {
        return mLegendLandLL;
    }

    public View getButtonBar() {
        return mButtonBar;
    }
}
