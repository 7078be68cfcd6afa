/*
 * Forwards scroll offsets to one optional listener held in a single field. A new listener replaces
 * the old one, and passing null stops the reports.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listener.
 */
public class ScrollLayout extends ScrollView {
    private OnScrollChangedListener mOnScrollChangedListener;

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so ScrollView's own handling is done before the listener
        // hears of the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    /**
     * l and t are the new horizontal and vertical offsets, and oldl and oldt are the previous
     * ones, as ScrollView passes them.
     */
    public interface OnScrollChangedListener {
        void onScroll(ScrollView view, int l, int t, int oldl, int oldt);
    }
}
