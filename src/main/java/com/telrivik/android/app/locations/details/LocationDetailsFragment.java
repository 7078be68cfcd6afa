package com.telrivik.android.app.locations.details;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrivik.android.App;
import com.telrivik.android.R;
import com.telrivik.android.app.locations.fullscreen.LocationFullScreenActivity;
import com.telrivik.android.privider.TelrivikContract;
import com.telrivik.android.utils.AssetsLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Details of one place above the list of its floor plans. The host's action bar fades in as the
 * header scrolls away.
 */
public class LocationDetailsFragment extends Fragment {

    private static final String KEY_ID_LOCATION = "KEY_ID_LOCATION";

    private int mIdLocation;
    private ActionBarUpdater mActionBarUpdater;

    private ListView mListView;
    private View mHeader;
    private ImageView mImageIV;
    private FloorplansCursorAdapter mAdapter;

    public static LocationDetailsFragment create(int idLocation) {
        LocationDetailsFragment fragment = new LocationDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ID_LOCATION, idLocation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActionBarUpdater = (ActionBarUpdater) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_location_details, container, false);
        mListView = (ListView) root.findViewById(R.id.floorplansList);
        mHeader = inflater.inflate(R.layout.header_location_details, mListView, false);
        mImageIV = (ImageView) mHeader.findViewById(R.id.locationImage);
        mListView.addHeaderView(mHeader, null, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIdLocation = getArguments().getInt(KEY_ID_LOCATION);

        Tracker t = App.getGaTracker();
        t.setScreenName("Android: Location Details");
        t.send(new HitBuilders.AppViewBuilder().build());

        setData();

        Cursor floorplans = getActivity().getContentResolver().query(TelrivikContract.FloorPlansEntry.CONTENT_URI, null,
                "id_place LIKE ? ", new String[]{String.valueOf(mIdLocation)}, null);
        mAdapter = new FloorplansCursorAdapter(getActivity(), floorplans);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LocationFullScreenActivity.class);
                intent.putExtra(LocationFullScreenActivity.ID_PLACE, (long) mIdLocation);
                intent.putExtra(LocationFullScreenActivity.POSITION, position - mListView.getHeaderViewsCount());
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Opaque once the image has scrolled out of sight.
                int alpha = 255;
                if (firstVisibleItem == 0 && mImageIV.getHeight() > 0) {
                    alpha = Math.min(255, -mHeader.getTop() * 255 / mImageIV.getHeight());
                }
                mActionBarUpdater.onShouldUpdateBg(getResources().getColor(R.color.c_event_default), alpha);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
        super.onDestroy();
    }

    private void setData() {
        Cursor place = getActivity().getContentResolver().query(TelrivikContract.LocationsEntry.buildPlacesUri(mIdLocation),
                null, null, null, null);
        if (place == null) return;
        if (place.moveToFirst()) {
            String name = getValue(place, TelrivikContract.LocationsEntry.NAME);
            String imageUrl = getValue(place, TelrivikContract.LocationsEntry.IMAGE_URL);
            mActionBarUpdater.onShoudlSetTitle(name);
            if (imageUrl.isEmpty()) {
                mImageIV.setVisibility(View.GONE);
            } else {
                AssetsLoader.getImageLoader(getActivity()).DisplayImage(imageUrl, mImageIV);
            }
            String city = TextUtils.join(" ", new String[]{getValue(place, TelrivikContract.LocationsEntry.ZIP_CODE),
                    getValue(place, TelrivikContract.LocationsEntry.CITY)}).trim();
            setText(R.id.locationName, name);
            setText(R.id.locationDescription, getValue(place, TelrivikContract.LocationsEntry.DESCRIPTION));
            setText(R.id.locationAddress, getValue(place, TelrivikContract.LocationsEntry.ADDRESS));
            setText(R.id.locationCity, city);
            setText(R.id.locationPhone, getValue(place, TelrivikContract.LocationsEntry.PHONE));
            setText(R.id.locationFax, getValue(place, TelrivikContract.LocationsEntry.FAX));
            setText(R.id.locationEmail, getValue(place, TelrivikContract.LocationsEntry.EMAIL));
            setText(R.id.locationWebsite, getValue(place, TelrivikContract.LocationsEntry.WEBSITE));
        }
        place.close();
    }

    private String getValue(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    /**
     * Empty values hide their line.
     */
    private void setText(int viewId, String text) {
        TextView view = (TextView) mHeader.findViewById(viewId);
        view.setText(text);
        view.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public interface ActionBarUpdater {
        void onShouldUpdateBg(int bgColor, int bgalpha);

        void onShoudlSetTitle(String title);
    }
}
