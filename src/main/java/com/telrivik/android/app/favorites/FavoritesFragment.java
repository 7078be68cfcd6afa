/*
 * Hosts the favorites screen and switches its content among three lists (events, speakers,
 * community people) through the action bar's list-navigation dropdown. onActivityCreated calls
 * configureMenu, which installs the dropdown adapter and its callback, and then shows the events
 * list on a first start. The callback replaces the child fragment only when the chosen position
 * differs from mSelectedNavigationItem. onSaveInstanceState stores that field and configureMenu
 * restores it, and every switch also sends an analytics event.
 */
package com.telrivik.android.app.favorites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.events.list.EventPagerFragment;
import com.telrivik.android.app.speakers.list.SpeakerListFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    /**
     * Saved-state key holding the last dropdown position, read back in configureMenu.
     */
    private static final String KEY_SELECTED_FAVS = "KEY_SELECTED_FAVS";
    /**
     * These IDs are both the indices in mDropdownItems and the cases in changeFragment, so the
     * dropdown order and the fragment choice must stay aligned.
     */
    private static final int ID_EVENTS = 0;
    private static final int ID_SPEAKERS = 1;
    private static final int ID_COMMUNITY = 2;

    private ArrayList<String> mDropdownItems;
    private FavoritesSpinnerAdapter mMenuAdapter;
    /**
     * The last position acted on. The callback compares against it to ignore reselections, and it
     * is the value that survives recreation.
     */
    private int mSelectedNavigationItem = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites_container, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureMenu(savedInstanceState);
        // Shows the events list right away. The navigation callback won't repeat this for position
        // 0, since mSelectedNavigationItem already equals it. After recreation the restored list
        // stays.
        if (savedInstanceState == null) {
            changeFragment(ID_EVENTS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_FAVS, mSelectedNavigationItem);
    }

    /**
     * Clears the title and puts MainActivity into list navigation mode. Then it builds the items
     * and callback and selects either the saved position or events. The casts require the host to
     * be a MainActivity that is also an ActionBarActivity.
     */
    private void configureMenu(Bundle savedInstanceState) {
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("");
        ((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Uses an anonymous ArrayList with an initializer block, and each add(index, ...) runs in
        // the order 0, 1, 2 so that each index equals its ID. Adding at an index beyond the
        // current size would throw IndexOutOfBoundsException.
        mDropdownItems = new ArrayList<String>() {{
            add(ID_EVENTS, getString(R.string.c_favorites_events));
            add(ID_SPEAKERS, getString(R.string.c_favorites_speakers));
            add(ID_COMMUNITY, getString(R.string.c_favorites_community));
        }};

        mMenuAdapter = new FavoritesSpinnerAdapter(getActivity(), mDropdownItems);

        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setListNavigationCallbacks(mMenuAdapter, new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int position, long id) {
                        // Returning false for the already-shown position leaves the current child
                        // fragment in place instead of rebuilding it.
                        if (mSelectedNavigationItem != position){
                            mSelectedNavigationItem = position;
                            changeFragment(position);
                            return true;
                        }
                        else
                            return false;
                    }
                });

        if (savedInstanceState == null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(ID_EVENTS);
        } else {
            // Falls back to 0 (events) if the key is absent.
            int selected_item_position = savedInstanceState.getInt(KEY_SELECTED_FAVS, 0);
            // The field is set before the selection so that, if the callback fires for it, the
            // positions match and the child fragment restored by the framework is kept. For
            // example, a saved 1 keeps the restored speakers list.
            mSelectedNavigationItem = selected_item_position;
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(selected_item_position);
        }
    }

    /**
     * Sends the toggle event first, then picks the fragment. Position 1 gives speakers, 2 gives
     * community people, and any other value, including 0, gives the events pager. Each list is
     * created with its favorites flag set to true.
     */
    private void changeFragment(int position) {
        Tracker tracker = App.getGaTracker();
        tracker.send(new HitBuilders.EventBuilder().setCategory("Android").setAction("Toggle Show Events/People Action").setLabel("Favorites").build());

        Fragment fragment;
        switch (position) {
            case ID_SPEAKERS:
                fragment = SpeakerListFragment.newInstance(true);
                break;
            case ID_COMMUNITY:
                fragment = FavoritesPeopleListFragment.newInstance(true);
                break;
            default:
                fragment = EventPagerFragment.newInstance(0L, true);
        }

        // Uses the child fragment manager, so the swapped lists belong to this fragment. replace
        // removes whatever was in favsContainer before, which keeps a single list showing.
        getChildFragmentManager().beginTransaction().replace(R.id.favsContainer, fragment).commit();
    }
}
