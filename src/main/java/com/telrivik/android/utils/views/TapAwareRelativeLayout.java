/*
 * Detects taps by watching touch events pass through onInterceptTouchEvent, and calls performClick
 * when a press ends close to where it began. The down position is kept in two fields between the
 * down and up events. Returning false every time leaves all events to the children.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose click listener still hears taps on children that consume touches (the map
 * WebView). A tap is seen in onInterceptTouchEvent; events are never intercepted.
 */
public class TapAwareRelativeLayout extends RelativeLayout {

    private float mDownX, mDownY;

    public TapAwareRelativeLayout(Context context) {
        super(context);
    }

    public TapAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes must stay under the slop. With a slop of 16 px, a press at (100, 100)
                // released at (110, 95) is a tap, but released at (120, 100) it counts as a drag
                // and no click fires.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                    performClick();
                }
                break;
        }
        // Because the result is always false, children still receive every event. If a child
        // disallows interception, this method stops seeing the events and no tap is detected.
        return false;
    }
}
