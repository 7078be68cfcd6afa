/*
 * Extends GridView with full-width header rows placed above the adapter's items. Headers are kept
 * in mHeaderViewInfos. When any exist, setAdapter wraps the given adapter in
 * BetterGridViewAdapter, which shares that same list and maps grid positions either to headers or
 * to wrapped items. Each header fills a whole row: its first cell shows the header inside a
 * FullWidthFixedViewLayout, and the remaining cells of that row are invisible fillers. onMeasure
 * passes the resolved column count to the wrapper after each measure, and headers must be added
 * before setAdapter receives a plain adapter.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class BetterGridView extends GridView  {


    private static final String TAG = BetterGridView.class.getSimpleName();

    /**
     * Shared by reference with the wrapper adapter, so adding or removing an entry here changes
     * what the wrapper sees.
     */
    private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<>();





    /**
     * view is the caller's header and viewContainer is the full-width frame actually returned to
     * the grid; data and isSelectable drive getItem and isEnabled for the header cell.
     */
    private static class FixedViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;
    }

    private class FullWidthFixedViewLayout extends FrameLayout {
        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width becomes the grid's content width instead of one column, keeping the
            // incoming measure mode. For a 900 px grid with 30 px padding on each side, the header
            // measures 840 px wide rather than one column wide.
            int target_width = BetterGridView.this.getMeasuredWidth() - BetterGridView.this.getPaddingLeft()
                    - BetterGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(target_width, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

    /**
     * Position layout: the first getHeaderCount() * mNumColumns positions belong to headers, and
     * the wrapped adapter's items follow. With 2 headers and 3 columns, positions 0 and 3 are
     * headers, 1, 2, 4 and 5 are fillers, and position 7 is wrapped item 1.
     */
    private static class BetterGridViewAdapter implements WrapperListAdapter, Filterable {


        public BetterGridViewAdapter(ArrayList<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
            mAdapter = adapter;
            mIsFilterable = adapter instanceof Filterable;

            if (headerViewInfos == null) {
                throw new IllegalStateException("headerViewInfos cannot be null");
            }

            mHeaderViewInfos = headerViewInfos;
            // Cached value used by areAllItemsEnabled; notifyDataSetChanged and removeHeader
            // refresh it.
            mAreAllFixedViewsSelectable = areAllHeadersSelectable(mHeaderViewInfos);
        }


        private final ListAdapter mAdapter;
        private final boolean mIsFilterable;
        private int mNumColumns = 1;
        private ArrayList<FixedViewInfo> mHeaderViewInfos;
        private boolean mAreAllFixedViewsSelectable;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();


        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter == null ? true : (mAreAllFixedViewsSelectable && mAdapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int index) {
            int num_headers = getHeaderCount() * mNumColumns;
            if (index >= num_headers) {
                int adj_index = index - num_headers;
                if (mAdapter != null && adj_index < mAdapter.getCount()) {
                    return mAdapter.isEnabled(adj_index);
                } else {
                    // A position past the last wrapped item throws instead of returning false.
                    throw new ArrayIndexOutOfBoundsException(index);
                }
            } else {
                // Filler cells are never enabled, while a header's first cell follows its
                // isSelectable flag.
                return (index % mNumColumns == 0) && mHeaderViewInfos.get(index / mNumColumns).isSelectable;
            }
        }

        @Override
        public int getCount() {
            return mAdapter != null
                    ? (getHeaderCount() * mNumColumns + mAdapter.getCount())
                    : (getHeaderCount() * mNumColumns);
        }

        @Override
        public Object getItem(int index) {
            int num_headers = getHeaderCount() * mNumColumns;
            if (index >= num_headers) {
                int adj_index = index - num_headers;
                if (mAdapter != null && adj_index < mAdapter.getCount()) {
                    return mAdapter.getItem(adj_index);
                } else {
                    throw new ArrayIndexOutOfBoundsException(index);
                }
            } else {
                // Filler cells return null, and a header cell returns the data given to
                // addHeaderView.
                return (index % mNumColumns == 0) ? mHeaderViewInfos.get(index / mNumColumns).data : null;
            }
        }

        @Override
        public long getItemId(int index) {
            int num_headers = getHeaderCount() * mNumColumns;
            if (mAdapter != null && index >= num_headers) {
                int adj_index = index - num_headers;
                if (adj_index < mAdapter.getCount()) {
                    return mAdapter.getItemId(adj_index);
                }
            }
            // Header and filler cells have id -1.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            int num_headers = getHeaderCount() * mNumColumns;

            if (index >= num_headers) {
                int adj_index = index - num_headers;
                if (mAdapter != null && adj_index < mAdapter.getCount()) {
                    return mAdapter.getView(adj_index, convertView, parent);
                } else {
                    throw new ArrayIndexOutOfBoundsException(index);
                }
            } else {
                View result = mHeaderViewInfos.get(index / mNumColumns).viewContainer;
                if (index % mNumColumns != 0) {
                    // invisible filler matching the header's height for the remaining columns of its row
                    View header_container = result;
                    // A recycled convertView can only be an earlier filler, because fillers have a
                    // view type of their own, so it is reused as is.
                    result = (convertView == null) ? new View(parent.getContext()) : convertView;
                    result.setVisibility(View.INVISIBLE);
                    // The height is copied from the header container's last layout, so a filler
                    // built before its header has been laid out gets height 0.
                    result.setMinimumHeight(header_container.getHeight());
                }
                return result;
            }
        }

        @Override
        public int getItemViewType(int index) {
            int num_headers = getHeaderCount() * mNumColumns;

            // Fillers get a type equal to the wrapped adapter's type count, one past its own types
            // 0 to n-1, which is why getViewTypeCount adds one. Header cells get
            // ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the AbsListView recycler does not reuse.
            if (index < num_headers && (index % mNumColumns != 0)) {
                return mAdapter != null ? mAdapter.getViewTypeCount() : 1;
            } else if (mAdapter != null && index >= num_headers) {
                int adj_index = index - num_headers;
                int adapter_cnt = mAdapter.getCount();
                if (adj_index < adapter_cnt) {
                    return mAdapter.getItemViewType(adj_index);
                }
            }

            return ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter != null ? (mAdapter.getViewTypeCount() + 1) : 2;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers hear header changes through mDataSetObservable and item changes through
            // the wrapped adapter.
            mDataSetObservable.registerObserver(observer);
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public Filter getFilter() {
            return mIsFilterable ? ((Filterable) mAdapter).getFilter() : null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }


        @Override
        public boolean isEmpty() {
            // Any header keeps the grid non-empty, so the empty view is not shown while headers
            // exist.
            return (mAdapter == null || mAdapter.isEmpty()) && (getHeaderCount() == 0);
        }


        public void notifyDataSetChanged() {
            // The selectable flag is recomputed first, so observers reacting to the change see the
            // current value.
            mAreAllFixedViewsSelectable = areAllHeadersSelectable(mHeaderViewInfos);
            mDataSetObservable.notifyChanged();
        }

        public int getHeaderCount() {
            return mHeaderViewInfos.size();
        }

        public void setNumColumns(int numColumns) {
            if (numColumns < 1) {
                throw new IllegalArgumentException("Number of columns must be 1 or more");
            }
            // Only a real change notifies, so calling this on every measure does not cause
            // repeated data change events.
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }


        /**
         * An empty or null list counts as all selectable.
         */
        public boolean areAllHeadersSelectable(ArrayList<FixedViewInfo> infos) {
            if (infos != null) {
                Iterator<FixedViewInfo> iterator = infos.iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().isSelectable) {
                        return false;
                    }
                }
            }
            return true;
        }

        public boolean removeHeader(View view) {
            for (int index = 0; index < mHeaderViewInfos.size(); index++) {
                FixedViewInfo info = mHeaderViewInfos.get(index);
                if (info.view == view) {
                    // The entry is removed from the shared list, so the grid's own list loses the
                    // header as well.
                    mHeaderViewInfos.remove(index);
                    mAreAllFixedViewsSelectable = areAllHeadersSelectable(mHeaderViewInfos);
                    mDataSetObservable.notifyChanged();
                    return true;
                }
            }
            return false;
        }

    }


    public BetterGridView(Context context) {
        super(context);
        init();
    }

    public BetterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BetterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Clipping is turned off through super because the override below ignores every later
        // call. That keeps it off, so the header, measured wider than one column, can draw past
        // its cell.
        super.setClipChildren(false);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Columns are read after super.onMeasure, once GridView has resolved auto-fit into a
        // count.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof BetterGridViewAdapter) {
            int numColumns = getNumColumns();
            ((BetterGridViewAdapter) adapter).setNumColumns(numColumns);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers the adapter is used unwrapped, and any header added afterwards throws.
        if (mHeaderViewInfos.size() > 0) {
            BetterGridViewAdapter better_adapter = new BetterGridViewAdapter(mHeaderViewInfos, adapter);
            int num_columns = getNumColumns();
            // A new wrapper starts with 1 column; a larger count is set now, and onMeasure keeps
            // it current afterwards.
            if (num_columns > 1) {
                better_adapter.setNumColumns(num_columns);
            }
            super.setAdapter(better_adapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
    }


    public void addHeaderView(View view, Object data, boolean isSelectable) {
        ListAdapter adapter = getAdapter();
        // Headers can join only a wrapped adapter or a grid with no adapter yet, since a plain
        // adapter has no header positions.
        if (adapter != null && !(adapter instanceof BetterGridViewAdapter)) {
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called");
        }

        FixedViewInfo info = new FixedViewInfo();
        // The header goes inside a full-width frame, but later removal matches on the caller's
        // view, not the frame.
        FrameLayout full_width_container = new FullWidthFixedViewLayout(getContext());
        full_width_container.addView(view);
        info.view = view;
        info.viewContainer = full_width_container;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);

        if (adapter != null) {
            ((BetterGridViewAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        // A header added this way has no data and is not selectable.
        addHeaderView(view, null, false);
    }

    public int getHeaderViewCount() {
        return mHeaderViewInfos.size();
    }

    public boolean removeHeaderView(View v) {
        boolean result = false;
        if (mHeaderViewInfos.size() > 0) {
            ListAdapter adapter = getAdapter();
            // The wrapper's removeHeader already takes the entry out of the shared list;
            // removeFixedViewInfo covers the case where no adapter is set.
            if (adapter != null && ((BetterGridViewAdapter) adapter).removeHeader(v)) {
                result = true;
            }
            removeFixedViewInfo(v, mHeaderViewInfos);
        }
        return result;
    }

    private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> where) {
        int len = where.size();
        for (int i = 0; i < len; ++i) {
            FixedViewInfo info = where.get(i);
            // Matching is by identity, and only the first match is removed.
            if (info.view == v) {
                where.remove(i);
                break;
            }
        }
    }


}
