/*
 * Holds one point as two floats and makes it Parcelable, so it can travel inside Bundles and
 * Intents. writeToParcel writes x then y, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.telrivik.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of a navigation path in SVG units, parcelled in the path lists of the broadcasts and
 * intents.
 */
public class FloatPoint implements Parcelable {

    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The reads must follow exactly the order used by writeToParcel; swapping them would swap the
     * coordinates.
     */
    protected FloatPoint(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<FloatPoint> CREATOR = new Creator<FloatPoint>() {
        @Override
        public FloatPoint createFromParcel(Parcel in) {
            return new FloatPoint(in);
        }

        @Override
        public FloatPoint[] newArray(int size) {
            return new FloatPoint[size];
        }
    };
}
