/*
 * Pins an Activity to whatever orientation the screen shows now, or releases that pin.
 * lockOrientation reads the current rotation and screen size, and setOrientation turns the pair
 * into a requested orientation constant.
 */
package com.telrivik.android.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

/**
 * Helper class used for screen orientation
 */
public class Orientation {

    /**
     * Forces an Activity's orientation.
     *
     * @param activity Activity to lock
     */
    @SuppressWarnings("deprecation")
    public static void lockOrientation(Activity activity, boolean lock) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        int height, width;
        // Before HONEYCOMB_MR2 the size comes from the deprecated getHeight and getWidth; later
        // versions fill a Point through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }

        if (lock) {
            setOrientation(activity, rotation, width, height);
        } else {
            // Unlocking hands the orientation choice back to the system.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Convenience method.
     * Use that method to set the orientation of a specific Activity.
     *
     * @param activity Activity to lock
     * @param rotation activity rotation
     * @param width    width
     * @param height   height
     */
    private static void setOrientation(Activity activity, int rotation, int width, int height) {
        // Rotation is measured from the device's natural orientation, which may be portrait or
        // landscape, so comparing width and height decides which constant fits. On a phone,
        // ROTATION_90 with 1920x1080 gives LANDSCAPE; on a device whose natural orientation is
        // landscape, ROTATION_90 with 1080x1920 gives REVERSE_PORTRAIT.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                if (width < height)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                if (width > height)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // ROTATION_0 and any other value land here; a square screen, with width equal to
            // height, picks LANDSCAPE in this branch.
            default:
                if (width < height)
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
