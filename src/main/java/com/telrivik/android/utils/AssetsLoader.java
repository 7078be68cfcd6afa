/*
 * Holds one shared default typeface and one ImageLoader in static fields, created together by
 * init. Each getter runs init with its own context when its field is still null, so callers need
 * not call init first.
 */
package com.telrivik.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import lazylist.ImageLoader;

/**
 * Manage fonts, images loading.
 */
public class AssetsLoader {
    private static Typeface mTypefaceRegular;
    private static ImageLoader mImageLoader;
    private static Context mContext;

    private AssetsLoader() {
    }

    public static void init(Context c) {
        mContext = c;

        mTypefaceRegular = Typeface.DEFAULT;
        mImageLoader = new ImageLoader(mContext);
    }


    public static Typeface getRegularTypeface(Context context) {
        if (mTypefaceRegular == null) {
            init(context);
        }
        return mTypefaceRegular;
    }

    public static ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            init(context);
        }
        return mImageLoader;
    }
}
