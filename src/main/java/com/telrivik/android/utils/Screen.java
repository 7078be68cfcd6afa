/*
 * Static helper that asks the window manager for the size of the default display; the private
 * constructor prevents instances.
 */
package com.telrivik.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen helpers.
 */
public class Screen {

    private Screen() {
    }

    /**
     * Size of the default display in pixels: x is the width, y the height.
     */
    public static Point getScreenDimensions(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills the Point in place. Depending on the platform, the size may exclude system
        // decorations such as the navigation bar.
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
