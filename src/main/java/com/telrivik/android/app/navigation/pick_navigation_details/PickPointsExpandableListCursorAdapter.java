/*
 * Shows categories as expandable groups with their nodes as children, loading each group's
 * children asynchronously through the owning fragment's loader manager. getChildrenCursor records
 * the list position of a category id in a shared map, starts or restarts a loader whose id is that
 * category id, and returns null, so the group starts empty. The fragment later finds the position
 * through getGroupMap and hands the loaded cursor to setChildrenCursor. Group and child rows cache
 * their label view in a holder tag when inflated, so binding only sets text.
 */
package com.telrivik.android.app.navigation.pick_navigation_details;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.provider.NavigationContract;

import java.util.HashMap;

public class PickPointsExpandableListCursorAdapter extends CursorTreeAdapter {

    private PickPointsListFragment mFragment;
    private LayoutInflater mLayoutInflater;
    /**
     * Maps a category _ID to its group position. getChildrenCursor fills it and the fragment's
     * onLoadFinished reads it; a repeated id overwrites the earlier position.
     */
    private HashMap<Integer,Integer> mGroupMap;

    public PickPointsExpandableListCursorAdapter(Context context, PickPointsListFragment fragment) {
        // Starts with a null group cursor; the categories arrive later through setGroupCursor,
        // when the fragment's loader -1 finishes.
        super(null, context);
        mFragment = fragment;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        mGroupMap = new HashMap<>();
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // The category _ID is also used as the loader id, so a category whose id is -1 would
        // collide with the fragment's category loader.
        int id_group = groupCursor.getInt(groupCursor.getColumnIndex(NavigationContract.CategoriesEntry._ID));
        int group_position = groupCursor.getPosition();

        mGroupMap.put(id_group,group_position);

        Loader loader = mFragment.getLoaderManager().getLoader(id_group);
        // A live loader for this id is restarted so it queries again; otherwise initLoader creates
        // it, with the fragment as callbacks.
        if (loader != null && !loader.isReset()) {
            mFragment.getLoaderManager().restartLoader(id_group, null, mFragment);
        } else {
            mFragment.getLoaderManager().initLoader(id_group, null, mFragment);
        }

        // Returning null leaves the group without children until onLoadFinished calls
        // setChildrenCursor for this position.
        return null;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        View group_view = mLayoutInflater.inflate(R.layout.listitem_expandable_group,parent,false);
        group_view.setTag(new GroupHolder(group_view));
        return group_view;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        GroupHolder holder = (GroupHolder) view.getTag();

        // The group cursor must contain the category name column.
        holder.group_label.setText(cursor.getString(cursor.getColumnIndex(NavigationContract.CategoriesEntry.NAME)));
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        View child_view = mLayoutInflater.inflate(R.layout.listitem_expandable_child,parent,false);
        child_view.setTag(new ChildHolder(child_view));
        return child_view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        ChildHolder holder = (ChildHolder) view.getTag();

        // Each child cursor, from the node/category join, must expose the node name column.
        holder.child_label.setText(cursor.getString(cursor.getColumnIndex(NavigationContract.NodesEntry.NAME)));
    }

    public HashMap<Integer,Integer> getGroupMap(){
        return mGroupMap;
    }

    /**
     * Holders keep the looked-up label so bindChildView and bindGroupView avoid repeated
     * findViewById calls.
     */
    private class ChildHolder {
        TextView child_label;

        public ChildHolder(View child_view) {
            child_label = (TextView) child_view.findViewById(R.id.childLabelTV);
        }
    }

    private class GroupHolder {
        TextView group_label;

        public GroupHolder(View group_view) {
            group_label = (TextView) group_view.findViewById(R.id.groupLabelTV);
        }
    }
}
