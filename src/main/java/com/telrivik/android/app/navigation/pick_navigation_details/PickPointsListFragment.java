/*
 * Lets the user pick a point from an expandable list of categories and returns its id, floor id
 * and name to the hosting activity as its result. onActivityCreated reads the point to exclude
 * from the arguments, looks up its floor, attaches the adapter and starts loader -1 for the
 * categories. Loaded categories become the group cursor, and the adapter then starts one loader
 * per category id, whose result is routed back to the matching group through the adapter's group
 * map. Tapping a child looks up that node's floor, fills the result intent and finishes the
 * activity.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.provider.NavigationContract;

import java.util.HashMap;

public class PickPointsListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Argument key under which newInstance stores the point to exclude.
     */
    private static final String KEY_POINT_ID = "KEY_POINT_ID";

    private PickPointsExpandableListCursorAdapter mAdapter;
    private ExpandableListView mPointsELV;

    /**
     * Id of the point that child lists leave out. Both fields start empty, and mFloorId changes
     * only when a floor lookup finds a row.
     */
    private String mPointId;
    private String mFloorId;

    public PickPointsListFragment(){
        mPointId = "";
        mFloorId = "";
    }

    /**
     * The point id goes into the arguments bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static PickPointsListFragment newInstance(String pointId){
        PickPointsListFragment fragment = new PickPointsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_POINT_ID, pointId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so mPointId and mFloorId survive,
        // while onActivityCreated still builds a fresh adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_points_list,container,false);

        createViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            mPointId = getArguments().getString(KEY_POINT_ID);
            // Sets mFloorId for the excluded point first; a child click later overwrites it if its
            // own lookup finds a row.
            getFloorId();
        }

        // mPointsELV already exists here, because onCreateView runs first.
        mAdapter = new PickPointsExpandableListCursorAdapter(getActivity(),this);
        mPointsELV.setAdapter(mAdapter);

        // Loader id -1 always means the category list. A live one, for example after the retained
        // fragment is recreated, is restarted so the new adapter gets a fresh group cursor.
        Loader loader = getLoaderManager().getLoader(-1);
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(-1, null, this);
        } else {
            getLoaderManager().initLoader(-1, null, this);
        }

        attachEvents();
    }

    private void createViews(View view) {
        mPointsELV = (ExpandableListView) view.findViewById(R.id.pointsELV);
    }

    private void attachEvents() {
        mPointsELV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {


                // getChild returns the group's children cursor moved to the tapped row.
                Cursor child = mAdapter.getChild(groupPosition, childPosition);
                String point_id = child.getString(child.getColumnIndex(NavigationContract.NodesEntry.ID_NODE));

                // Takes the floor of the tapped node from the first matching floor/node row; if no
                // row matches, mFloorId keeps its earlier value.
                Cursor floor = getActivity().getContentResolver().query(NavigationContract.FloorHasNodesEntry.CONTENT_URI,
                        null,
                        NavigationContract.NodesEntry.ID_NODE + " LIKE ? ",
                        new String[]{point_id},
                        NavigationContract.NodesEntry.NAME + " ASC");
                if(floor != null && floor.getCount() > 0){
                    floor.moveToFirst();

                    mFloorId = floor.getString(floor.getColumnIndex(NavigationContract.NodesEntry.FLOOR_ID));
                }
                if(floor != null){
                    floor.close();
                }

                String point_name = child.getString(child.getColumnIndex(NavigationContract.NodesEntry.NAME));

                // The caller reads the picked point back under the keys "id", "floor_id" and
                // "name".
                Intent intent = new Intent();
                intent.putExtra("id", point_id);
                intent.putExtra("floor_id", mFloorId);
                intent.putExtra("name", point_name);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

                // The click is reported as not consumed, but the activity is already finishing.
                return false;
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;

        // Any id other than -1 is a category _ID, from getChildrenCursor.
        if(id != -1) {
            Uri uri = NavigationContract.NodeHasCategory.CONTENT_URI;
            // Nodes in this category, excluding the current point, with columns qualified by table
            // name because both tables define _id. For example, id 3 and mPointId "A12" give the
            // arguments {"3", "A12"}.
            String selection = NavigationContract.CategoriesEntry.TABLE_NAME + "." + NavigationContract.CategoriesEntry._ID + " LIKE ? AND " +
                    NavigationContract.NodesEntry.TABLE_NAME + "." + NavigationContract.NodesEntry.ID_NODE + " NOT LIKE ? ";
            String[] selectionArgs = new String[]{String.valueOf(id),mPointId};
            String sort = NavigationContract.NodesEntry.TABLE_NAME + "." + NavigationContract.NodesEntry.NAME + " ASC";

            cursorLoader = new CursorLoader(getActivity(),
                    uri,
                    null,
                    selection,
                    selectionArgs,
                    sort);
        }else{
            // No selection or sort order, so every category comes back in the provider's default
            // order.
            Uri uri = NavigationContract.CategoriesEntry.CONTENT_URI;
            cursorLoader = new CursorLoader(getActivity(),
                    uri,
                    null,
                    null,
                    null,
                    null);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();

        if(id != -1) {
            // A cursor that is already closed is not handed to the adapter.
            if(!data.isClosed()){
                HashMap<Integer,Integer> group_map = mAdapter.getGroupMap();

                // The position was stored by getChildrenCursor before it started this loader.
                int group_position = group_map.get(id);
                mAdapter.setChildrenCursor(group_position, data);
            }
        }else{
            // Setting the group cursor lets the adapter request each group's children through
            // getChildrenCursor, which starts that category's loader.
            mAdapter.setGroupCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Looks up mPointId in the nodes table and takes floor_id from the first row, leaving mFloorId
     * unchanged when there is no row; the cursor is closed on both paths.
     */
    public void getFloorId(){
        Cursor floor = getActivity().getContentResolver().query(NavigationContract.NodesEntry.CONTENT_URI,
                null,
                NavigationContract.NodesEntry.ID_NODE + " LIKE ? ",
                new String[]{mPointId},
                null);
        if(floor != null && floor.getCount() > 0){
            floor.moveToFirst();

            mFloorId = floor.getString(floor.getColumnIndex(NavigationContract.NodesEntry.FLOOR_ID));
        }
        if(floor != null){
            floor.close();
        }
    }

}
