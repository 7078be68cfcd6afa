/*
 * Runs the main screen: a navigation drawer whose entries depend on which content-provider tables
 * have rows and on boolean resources, plus a content container whose fragment is swapped when an
 * entry is tapped. onCreate builds the views, wires the drawer toggle and the item click listener,
 * may send the user to ContentLoaderActivity, schedules the polling alarms and, on a fresh start,
 * shows EventPagerFragment. Intents carrying KEY_IS_FROM_NOTIFY open the messages screen:
 * onPostCreate handles the launch intent and onNewIntent handles later ones, which also update the
 * unread-messages badge. The drawer-open flag is shared by the toggle callbacks, the options menu
 * and the saved state, and logout cancels the alarms, clears preferences and deletes each cached
 * table.
 */
package com.telrivik.android.app;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android._v2.modules.gallery.album.AlbumFragment;
import com.telrivik.android.app.about.AboutActivity;
import com.telrivik.android.app.about.AboutConferenceFragment;
import com.telrivik.android.app.alerts.AlertReceiver;
import com.telrivik.android.app.alerts.list.AlertsListFragment;
import com.telrivik.android.app.community.CommunityLoginFragment;
import com.telrivik.android.app.competition.CompetitionFragment;
import com.telrivik.android.app.documents.DocumentListFragment;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.favorites.FavoritesFragment;
import com.telrivik.android.app.feedback.FeedbackDialogFragment;
import com.telrivik.android.app.locations.list.LocationsListFragment;
import com.telrivik.android.app.login.LoginActivity;
import com.telrivik.android.app.messages.AlarmReceiver;
import com.telrivik.android.app.messages.MessageLoginFragment;
import com.telrivik.android.app.messages.conversations.MessagesThreadListFragment;
import com.telrivik.android.app.multi.MultiActivity;
import com.telrivik.android.app.myprofile.MyProfileFragment;
import com.telrivik.android.app.navigation.pick_navigation_details.PickNavigationPointsFragment;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.telrivik.android.app.sponsors.list.SponsorListFragment;
import com.telrivik.android.entities.DrawerItem;
import com.telrivik.android.privider.TelrivikContract.AlbumsEntry;
import com.telrivik.android.privider.TelrivikContract.AlertsEntry;
import com.telrivik.android.privider.TelrivikContract.DocumentsEntry;
import com.telrivik.android.privider.TelrivikContract.EventsEntry;
import com.telrivik.android.privider.TelrivikContract.EventsHasSpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.FloorPlansEntry;
import com.telrivik.android.privider.TelrivikContract.LocationsEntry;
import com.telrivik.android.privider.TelrivikContract.MessagesEntry;
import com.telrivik.android.privider.TelrivikContract.SpeakersEntry;
import com.telrivik.android.privider.TelrivikContract.SponsorsEntry;
import com.telrivik.android.privider.TelrivikContract.ThreadsEntry;
import com.telrivik.android.privider.TelrivikContract.TracksEntry;
import com.telrivik.android.privider.TelrivikContract.UsersEntry;
import com.telrivik.android.user.User;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also serves as the FragmentManagerListener for hosted fragments, which call back here to swap
 * content or to report login and logout so the drawer can be rebuilt.
 */
public class MainActivity extends ActionBarActivity implements FragmentManagerListener {

    /**
     * Boolean intent extra; when true, the activity opens the messages screen in onPostCreate
     * (launch intent) or onNewIntent (later intents).
     */
    public static final String KEY_IS_FROM_NOTIFY = "KEY_IS_FROM_NOTY";
    private static final String CURRENT_TITLE = "CURRENT_TITLE";
    private static final String KEY_DRAWER_OPENED = "KEY_DRAWER_OPENED";
    /**
     * Tag given only to content fragments chosen from the drawer or a notification; onNewIntent
     * looks the current content up by this tag.
     */
    private static final String TAG_CONTENT = "FM_TAG_CONTENT";

    /**
     * Static flag that is true only between onStart and onStop of this activity, so code outside
     * the activity can read whether it is in the foreground.
     */
    public static boolean sIsActivityRunning = false;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private ArrayList<DrawerItem> mDrawerItems;
    private LinearLayout mPoweredByContainer;
    private DrawerListAdapter mDrawerAdapter;
    /**
     * Kept only when the navigation entry is opened from the drawer, so onBackPressed can cancel
     * that fragment's running service.
     */
    private PickNavigationPointsFragment mPickNavigationPointsFragment;

    private boolean mShowNavigation;
    /**
     * Navigation mode to restore when the drawer closes; it is updated only through
     * setNavigationMode, because opening the drawer forces the standard mode.
     */
    private int mNavigationMode = ActionBar.NAVIGATION_MODE_STANDARD;
    /**
     * Set by the toggle's open and close callbacks and saved across recreation;
     * onPrepareOptionsMenu uses it to hide the navigate action.
     */
    private boolean mDrawerOpened = false;

    /**
     * Order matters: createViews must run before attachEvent, because the toggle and the listeners
     * attach to the drawer layout, list and powered-by container that createViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createViews(savedInstanceState);
        attachEvent();

        // Runs on every creation, including recreation; it only acts when the db_upgrade
        // preference was left true.
        reloadIfDbUpgraded();

        // Polls for unread news, and for unread messages while a user is logged in
        if (getResources().getBoolean(R.bool.c_show_alerts)) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60 * 1000,
                    PendingIntent.getBroadcast(this, 555555, new Intent(this, AlertReceiver.class), 0));
        }
        if (getResources().getBoolean(R.bool.c_messages) && User.isLogged(this)) {
            AlarmReceiver.schedule(this);
        }

        // Only a fresh start installs the default schedule fragment; after recreation the fragment
        // manager restores the previous content. That restored content keeps its tag, and the
        // title comes back in createViews.
        if (savedInstanceState == null) {
            mDrawerLayout.closeDrawers();
            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, new EventPagerFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the flag tracks the visible lifetime rather than the created
        // lifetime.
        sIsActivityRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sIsActivityRunning = false;
    }

    /**
     * Reached when the activity receives a new intent while it already exists. Notification
     * intents switch the content to messages, and any intent carrying unread_messages updates the
     * badge.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra(KEY_IS_FROM_NOTIFY, false)) {
            Class clazz = MessageLoginFragment.class;
            Fragment fragment = null;
            try {
                fragment = (Fragment) clazz.getConstructor().newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getSupportActionBar().setTitle(getString(R.string.c_messages));

            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment, TAG_CONTENT).commit();
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }

        // Only an unread-messages count touches the badge; 0 is stored as NO_COUNT so no badge is
        // shown. Only the first item titled with the messages string is updated.
        if (!intent.hasExtra("unread_messages")) return;
        // The default 0 is used only when the extra is present but not an int, since the early
        // return above already skipped intents without it.
        final int count = intent.getIntExtra("unread_messages", 0);
        for (int i = 0; i < mDrawerItems.size(); i++) {
            final DrawerItem currItem = mDrawerItems.get(i);
            if (currItem.getTitle().equals(getString(R.string.c_messages))) {
                if (count == 0) {
                    currItem.setCount(DrawerItem.NO_COUNT);
                } else {
                    currItem.setCount(count);
                }
                break;
            }
        }

        // The adapter is refreshed even when no item matched, which happens when messages are
        // disabled and no item has that title.
        mDrawerAdapter.notifyDataSetChanged();
        // Only the fragment tagged TAG_CONTENT is seen here. Fragments added through
        // replaceFragment or replaceFragmentAndAddToBS carry no tag, so a thread list shown that
        // way is not refreshed. For example, a count of 3 sets the badge to 3 and, if the current
        // content is the thread list, passes 3 to refreshList.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_CONTENT);
        if (fragment instanceof MessagesThreadListFragment) {
            ((MessagesThreadListFragment) fragment).refreshList(count);
        }
    }

    /**
     * Checks the db_upgrade preference flag and, when it is set, clears it and resets the loader
     * flags. It then starts ContentLoaderActivity on top of this activity without finishing it.
     */
    private void reloadIfDbUpgraded() {
        Boolean updated = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("db_upgrade", false);
        Log.d("MainActivity", "db upgrade" + updated);

        if (updated) {
            // The flag is cleared before the loader starts, so a later onCreate does not trigger
            // the reload again. KEY_CONTENT_LOADED false and KEY_LAST_MODULE_LOADED 0 are the same
            // reset the drawer's refresh entry writes.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("db_upgrade", false).commit();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("KEY_CONTENT_LOADED", false).commit();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("KEY_LAST_MODULE_LOADED", 0).commit();
            startActivity(new Intent(this, ContentLoaderActivity.class));
        }
    }

    /**
     * Runs after the activity state is restored, so the toggle can sync its indicator with the
     * drawer's real open state and the saved drawer flag can be reapplied.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));

        // When the drawer was open before recreation, the open-drawer look is restored right away,
        // because no slide callback fires to set it.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_DRAWER_OPENED, false)) {
            mDrawerOpened = savedInstanceState.getBoolean(KEY_DRAWER_OPENED, false);
            // A factor of 1 keeps the overlay color's own alpha, which matches the fully open end
            // of onDrawerSlide, where slideOffset is 1.
            findViewById(R.id.layer).setBackgroundColor(adjustAlpha(getResources().getColor(R.color.white_50), 1.f));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(adjustAlpha(getResources().getColor(R.color.c_first_color), -1.f)));
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            invalidateOptionsMenu();
        }

        // Handles the intent that started the activity; onNewIntent covers intents delivered
        // afterwards. If messages are disabled, no item uses MessageLoginFragment and nothing
        // happens.
        if (getIntent().getBooleanExtra(KEY_IS_FROM_NOTIFY, false)) {

            // Only the first drawer item whose fragment class is MessageLoginFragment is opened.
            for (DrawerItem item : mDrawerItems) {
                Class clazz = item.getCorrespondingFragment();
                if (clazz == MessageLoginFragment.class) {
                    Fragment fragment = null;
                    try {
                        fragment = (Fragment) clazz.getConstructor().newInstance();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    getSupportActionBar().setTitle(item.getTitle());

                    getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment, TAG_CONTENT).commit();
                    break;
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Saves the drawer flag and the action bar title; createViews reads the title back and
     * onPostCreate reads the flag back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_DRAWER_OPENED, mDrawerOpened);
        // The title is read through toString, so a title must already be set when state is saved.
        outState.putString(CURRENT_TITLE, getSupportActionBar().getTitle().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * Inflates the drawer layout, styles the action bar with the home button as the drawer
     * indicator, and binds the adapter to the cached drawer items. It also shows or hides the
     * powered-by footer according to a boolean resource.
     */
    private void createViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_drawer);

        ActionBar action_bar = getSupportActionBar();
        action_bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_first_color)));
        action_bar.setIcon(new ColorDrawable(getResources().getColor(R.color.transparent)));
        action_bar.setDisplayHomeAsUpEnabled(true);
        action_bar.setHomeButtonEnabled(true);
        action_bar.setHomeAsUpIndicator(R.drawable.ic_drawer);

        // Restores the title saved in onSaveInstanceState, using an empty title if the key is
        // missing.
        if (savedInstanceState != null) {
            action_bar.setTitle(savedInstanceState.getString(CURRENT_TITLE, ""));
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerList = (ListView) findViewById(R.id.drawerList);
        // getDrawerItems builds the list only once; later calls return the same list object until
        // refreshDrawer nulls it.
        mDrawerAdapter = new DrawerListAdapter(this, getDrawerItems());
        mDrawerList.setAdapter(mDrawerAdapter);
        mPoweredByContainer = (LinearLayout) findViewById(R.id.poweredByContainer);
        // The footer is GONE rather than INVISIBLE when disabled, so it takes no space in the
        // drawer.
        mPoweredByContainer.setVisibility(getResources().getBoolean(R.bool.c_show_poweredby) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds and caches the drawer entries in a fixed order. Each DrawerItem holds a title, an
     * icon and a target class; a null target marks action entries (logout, feedback, switch
     * conference), which the click handler tells apart by title.
     */
    private ArrayList<DrawerItem> getDrawerItems() {
        if (mDrawerItems == null) {
            // The list is filled in an instance initializer of an anonymous ArrayList subclass, so
            // each add call below adds to the new list. The queries run on the calling thread,
            // once for each table that is checked.
            mDrawerItems = new ArrayList<DrawerItem>() {
                {
                    // Only the row count matters here; a table with zero rows drops its entry, so
                    // an empty schedule gives no schedule item.
                    Cursor cursor = getContentResolver().query(EventsEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_schedule), R.drawable.ic_drawer_schedule, EventPagerFragment.class));
                    }
                    cursor.close();
                    cursor = getContentResolver().query(SpeakersEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_speakers), R.drawable.ic_drawer_speakers, SpeakerListFragment.class));
                    }
                    cursor.close();

                    // If navigation is enabled in resources, add navigation drawer item
                    if (shouldShowNavigation()) {
                        add(new DrawerItem(getString(R.string.navigation), R.drawable.ic_drawer_navigation, PickNavigationPointsFragment.class));
                    }

                    // Check if there are events or speakers (i.e. the user can have favorites)
                    cursor = getContentResolver().query(EventsEntry.CONTENT_URI, null, null, null, null);
                    Cursor speakersCursor = getContentResolver().query(SpeakersEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0 || speakersCursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_favorites), R.drawable.ic_drawer_favorites, FavoritesFragment.class));
                    }
                    cursor.close();
                    speakersCursor.close();

                    // If competition active, add item
                    if (getResources().getBoolean(R.bool.c_is_competition)) {
                        add(new DrawerItem(getString(R.string.c_competition), R.drawable.ic_drawer_organizer, CompetitionFragment.class));
                    }

                    // If alerts active, add item
                    if (getResources().getBoolean(R.bool.c_show_alerts)) {
                        add(new DrawerItem(getString(R.string.c_alerts), R.drawable.ic_drawer_alerts, AlertsListFragment.class));
                    }

                    // If locations table not empty, add item
                    cursor = getContentResolver().query(LocationsEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_locations), R.drawable.ic_drawer_location, LocationsListFragment.class));
                    }
                    cursor.close();

                    // Unless community is hidden, add item
                    if (!getResources().getBoolean(R.bool.c_community_hide)) {
                        add(new DrawerItem(getString(R.string.c_community), R.drawable.ic_drawer_attendees, CommunityLoginFragment.class));
                    }

                    // If messages show, add item
                    if (getResources().getBoolean(R.bool.c_messages)) {
                        add(new DrawerItem(getString(R.string.c_messages), R.drawable.ic_drawer_messages, MessageLoginFragment.class));
                    }

                    // If sponsors table not empty, add item
                    cursor = getContentResolver().query(SponsorsEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_sponsors), R.drawable.ic_drawer_sponsors, SponsorListFragment.class));
                    }
                    cursor.close();

                    // Add to the list regardless
                    add(new DrawerItem(getString(R.string.c_about), R.drawable.ic_drawer_about, AboutConferenceFragment.class));

                    // If albums table not empty, add item
                    cursor = getContentResolver().query(AlbumsEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_gallery), R.drawable.ic_drawer_photos, AlbumFragment.class));
                    }
                    cursor.close();

                    if (getResources().getBoolean(R.bool.c_feedback)) {
                        // No target class, so the click handler matches the title against the
                        // feedback string and opens the feedback dialog instead of a fragment.
                        add(new DrawerItem(getString(R.string.c_feedback), R.drawable.ic_drawer_feedback, null));
                    }

                    // If documents table not empty, add item
                    cursor = getContentResolver().query(DocumentsEntry.CONTENT_URI, null, null, null, null);
                    if (cursor.getCount() > 0) {
                        add(new DrawerItem(getString(R.string.c_documents), R.drawable.ic_drawer_documents, DocumentListFragment.class));
                    }
                    cursor.close();

                    // if profile hide false, add item
                    if (!getResources().getBoolean(R.bool.c_profile_hide)) {
                        add(new DrawerItem(getString(R.string.c_profile), R.drawable.ic_drawer_profile, MyProfileFragment.class));
                    }

                    // Refresh item is always added
                    add(new DrawerItem(getString(R.string.c_refresh), R.drawable.ic_drawer_refresh, ContentLoaderActivity.class));

                    // The same icon serves two meanings. A logged-in user sees logout, anyone else
                    // sees switch conference, and both paths end in logout() after confirmation.
                    if (shouldAddLogout()) {
                        if (User.isLogged(getBaseContext())) {
                            add(new DrawerItem(getString(R.string.c_logout), R.drawable.ic_drawer_logout, null));
                        } else {
                            add(new DrawerItem(getString(R.string.c_switch_conference), R.drawable.ic_drawer_logout, null));
                        }
                    }
                }
            };
        }
        return mDrawerItems;
    }

    /**
     * Returns true for multi-conference builds. Returns false for white-label builds and for
     * conferences marked open in preferences. Otherwise returns true only when both the email and
     * activation-code strings are empty.
     */
    private Boolean shouldAddLogout() {
        Boolean shouldAddLogout;

        if (getResources().getBoolean(R.bool.c_multi_conference)) {
            shouldAddLogout = true;
        } else if (getResources().getBoolean(R.bool.c_is_whitelabel) && !getResources().getBoolean(R.bool.c_multi_conference)) {
            shouldAddLogout = false;
        } else {
            // Reads the KEY_CONFERENCE_IS_OPEN preference, defaulting to false, so a missing value
            // falls through to the string checks.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("KEY_CONFERENCE_IS_OPEN", false)) {
                shouldAddLogout = false;
            } else {
                // Both strings must be empty to show the entry; if either holds a value, it stays
                // hidden.
                if (getString(R.string.c_email).isEmpty() && getString(R.string.c_activation_code).isEmpty()) {
                    shouldAddLogout = true;
                } else {
                    shouldAddLogout = false;
                }
            }
        }

        return shouldAddLogout;
    }

    /**
     * Returns the c_show_navigation resource value, and sets mShowNavigation to true as a side
     * effect when that value is true.
     */
    private boolean shouldShowNavigation() {
        boolean isShow = true;

        // Navigation is shown only if enabled in resources
        if (getResources().getBoolean(R.bool.c_show_navigation)) {
            mShowNavigation = true;
        } else {
            isShow = false;
        }

        return isShow;
    }

    /**
     * When the menu has the navigate action, the action is hidden while the drawer is open and
     * shown when it is closed, and the method returns true without calling super. Other menus take
     * the default path.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_navigate) != null) {
            if (mDrawerOpened) {
                menu.findItem(R.id.action_navigate).setVisible(false);
            } else {
                menu.findItem(R.id.action_navigate).setVisible(true);
            }
            return true;
        } else {
            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Wires the drawer toggle callbacks, the footer click, and the drawer item clicks. All of
     * these read the fields that createViews assigned.
     */
    private void attachEvent() {
        // This toggle is a drawer listener and the source of the home-button behaviour;
        // onPostCreate, onConfigurationChanged and onOptionsItemSelected each forward to it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mDrawerOpened = true;
                invalidateOptionsMenu();
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                mDrawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mDrawerOpened = false;
                invalidateOptionsMenu();
                // Restores the mode a fragment last set through setNavigationMode, because opening
                // the drawer forced the standard mode.
                getSupportActionBar().setNavigationMode(mNavigationMode);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                ActionBar action_bar = getSupportActionBar();
                // Below 0.01 the action bar background is left as it is, so the tiny offsets at
                // the start and end of a slide do not replace it.
                if (slideOffset > 0.01f) {
                    action_bar.setBackgroundDrawable(new ColorDrawable(adjustAlpha(getResources().getColor(R.color.c_first_color), -slideOffset)));
                }

                // The overlay's alpha follows the slide. For example, with white_50 at alpha 128
                // and slideOffset 0.5, the alpha is round(128 * 0.5) = 64, and with the drawer
                // fully open it is 128.
                findViewById(R.id.layer).setBackgroundColor(adjustAlpha(getResources().getColor(R.color.white_50), slideOffset));
            }
        };

        // Tapping the footer opens its web address in any app that handles ACTION_VIEW.
        mPoweredByContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://poweredby.example"));
                startActivity(intent);
            }
        });

        // Registers the toggle as the drawer's listener, so its open, close and slide overrides
        // above run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The drawer starts closing at once, and the chosen action runs 100 ms later on
                // the main thread through a Handler.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The item is read from mDrawerAdapter when the Runnable runs, not when
                        // the tap happened, so a refreshDrawer in between means the position is
                        // looked up in the new adapter.
                        final Class clazz = mDrawerAdapter.getItem(position).getCorrespondingFragment();
                        // A null class identifies an action entry. Anything whose title is neither
                        // logout nor feedback is treated as switch conference.
                        if (clazz == null) {
                            // Logout, feedback or switch conference
                            if (mDrawerAdapter.getItem(position).getTitle().equals(getResources().getString(R.string.c_logout))) {
                                showLogoutAlert();
                            } else if (mDrawerAdapter.getItem(position).getTitle().equals(getResources().getString(R.string.c_feedback))) {
                                showFeedback();
                            } else {
                                showSwitchAlert();
                            }
                        } else if (clazz == ContentLoaderActivity.class) {
                            Tracker t = App.getGaTracker();
                            // Build and send an Event.
                            t.send(new HitBuilders.EventBuilder().setCategory("Android").setAction("Refresh Action").setLabel("Refresh").build());

                            // These two preferences are the same ones reloadIfDbUpgraded resets,
                            // so the loader starts again from module 0.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("KEY_CONTENT_LOADED", false).commit();
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("KEY_LAST_MODULE_LOADED", 0).commit();
                            startActivity(new Intent(MainActivity.this, ContentLoaderActivity.class));
                            finish();
                        } else if (clazz == AboutActivity.class) {
                            startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        } else if (clazz == MultiActivity.class) {
                            startActivity(new Intent(MainActivity.this, MultiActivity.class));
                        } else {
                            // Every other class is created through its public no-argument
                            // constructor. If that fails, the exception is printed and fragment
                            // stays null.
                            Fragment fragment = null;
                            try {
                                fragment = (Fragment) clazz.getConstructor().newInstance();
                            } catch (IllegalAccessException | NoSuchMethodException | InstantiationException | InvocationTargetException e) {
                                e.printStackTrace();
                            }
                            // Keeps a reference only to a navigation fragment opened from the
                            // drawer, which onBackPressed uses. Opening a different entry does not
                            // clear it.
                            if (fragment instanceof PickNavigationPointsFragment) {
                                mPickNavigationPointsFragment = (PickNavigationPointsFragment) fragment;
                            }
                            // Forces the standard mode and the item's title, then replaces the
                            // content under TAG_CONTENT, so onNewIntent can find it later.
                            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                            getSupportActionBar().setTitle(mDrawerAdapter.getItem(position).getTitle());
                            getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment, TAG_CONTENT).commit();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Shows the feedback dialog through the support fragment manager with an empty tag, so earlier
     * dialogs cannot be found by tag.
     */
    private void showFeedback() {
        FragmentManager fm = getSupportFragmentManager();
        FeedbackDialogFragment.newInstance().show(fm, "");
    }

    /**
     * Asks for confirmation before switching conference. A yes runs the full logout(), and a no
     * only dismisses the dialog.
     */
    private void showSwitchAlert() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.c_switch_confirm))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same confirmation flow as showSwitchAlert with a different message; a yes also ends in
     * logout().
     */
    private void showLogoutAlert() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.c_logout_confirm))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Starts LoginActivity, cancels both polling alarms, clears every default preference, deletes
     * all rows from each cached table, then finishes this activity.
     */
    public void logout() {
        startActivity(new Intent(this, LoginActivity.class));
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 555555, new Intent(this, AlertReceiver.class), 0));
        AlarmReceiver.cancel(this);
        // Clearing all default preferences also removes db_upgrade, KEY_CONTENT_LOADED,
        // KEY_LAST_MODULE_LOADED and KEY_CONFERENCE_IS_OPEN.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit();
        getContentResolver().delete(UsersEntry.CONTENT_URI, null, null);
        getContentResolver().delete(EventsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(EventsHasSpeakersEntry.CONTENT_URI, null, null);
        getContentResolver().delete(TracksEntry.CONTENT_URI, null, null);
        getContentResolver().delete(SpeakersEntry.CONTENT_URI, null, null);
        getContentResolver().delete(SponsorsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(LocationsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(FloorPlansEntry.CONTENT_URI, null, null);
        getContentResolver().delete(DocumentsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(AlbumsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(AlertsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(ThreadsEntry.CONTENT_URI, null, null);
        getContentResolver().delete(MessagesEntry.CONTENT_URI, null, null);
        finish();
    }

    /**
     * Scales only the alpha channel by factor and keeps red, green and blue. For example, alpha
     * 200 with factor 0.25 gives round(50.0) = 50.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Colors the content area and the action bar with the same value.
     */
    public void setBackgroundColor(int trackColor) {
        findViewById(R.id.contentContainer).setBackgroundColor(trackColor);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(trackColor));
    }

    /**
     * Applies the mode now and records it in mNavigationMode, so onDrawerClosed can restore it
     * after the drawer forces the standard mode.
     */
    public void setNavigationMode(int navigationMode) {
        getSupportActionBar().setNavigationMode(navigationMode);
        mNavigationMode = navigationMode;
    }

    /**
     * Reads the action bar's current mode, which is the standard mode while the drawer is open,
     * not the recorded mNavigationMode.
     */
    public int getNavigationMode() {
        return getSupportActionBar().getNavigationMode();
    }

    /**
     * These listener callbacks let hosted fragments swap the content without a reference to the
     * fragment manager.
     */
    @Override
    public void replaceWithFragment(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void replaceWithFragmentAndAddToBS(Fragment fragment) {
        replaceFragmentAndAddToBS(fragment);
    }

    /**
     * Login and logout both rebuild the drawer, so the logout or switch-conference entry and the
     * table-based entries reflect the new state.
     */
    @Override
    public void onLogOut() {
        refreshDrawer();
    }

    @Override
    public void onLogIn() {
        refreshDrawer();
    }

    /**
     * Rebuilds the drawer from scratch. Dropping the cached list makes getDrawerItems run its
     * queries again, and a new adapter is bound to the list.
     */
    private void refreshDrawer() {
        Log.d("MainActivity", "refreshDrawer" + User.isLogged(getBaseContext()));
        mDrawerItems = null;
        mDrawerAdapter = new DrawerListAdapter(this, getDrawerItems());
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    /**
     * Replaces the content without a tag and puts the transaction on the back stack, so Back
     * returns to the previous content.
     */
    public void replaceFragmentAndAddToBS(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).addToBackStack("").commit();
    }

    /**
     * Same replacement without a back-stack entry; because no tag is set,
     * findFragmentByTag(TAG_CONTENT) will not return the new fragment.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contentContainer, fragment).commit();
    }

    /**
     * While the navigation fragment is visible and its service is running, Back cancels that
     * service and unlocks its UI instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (mPickNavigationPointsFragment != null && mPickNavigationPointsFragment.isVisible() && mPickNavigationPointsFragment.getIntentService() != null) {
            mPickNavigationPointsFragment.cancelService();
            mPickNavigationPointsFragment.unlockUI();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Takes an alpha from 0 to 255 and applies it to a new c_event_default drawable, so each call
     * starts from that color rather than the current background.
     */
    public void setActionBarBgAlpha(int alpha) {
        final Drawable actionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        actionBarBg.setAlpha(alpha);
        getSupportActionBar().setBackgroundDrawable(actionBarBg);
    }

    /**
     * Sets the action bar back to the opaque c_event_default color.
     */
    public void setNavigationBackgroundColor() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.c_event_default)));
    }

}
