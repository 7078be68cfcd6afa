/*
 * Static helpers for hiding the soft keyboard, reading display size in pixels, normalising text,
 * converting date strings and day keys to epoch milliseconds, and downsampling images. encode and
 * decodeFile share one sizing scheme. A bounds-only decode first reads the image size, a
 * power-of-two sample size is chosen from it, and a second stream is decoded at that scale.
 */
package com.telrivik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Convenience methods for keyboard showing and hiding.
 */
public class Utils {


    /**
     * Uses the window's decor view token, so it works without knowing which view holds focus.
     */
    public static void hideKeyboard(Activity pActivity) {
        InputMethodManager imm = (InputMethodManager) pActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pActivity.getWindow().getDecorView().getWindowToken(), 0);
    }


    /**
     * Hides the keyboard for the window that holds the given view.
     */
    public static void hideKeyboard(Activity pActivity, View view) {
        InputMethodManager imm = (InputMethodManager) pActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Reads the default display's metrics in pixels; getDisplayHeight below does the same for
     * height.
     */
    public static int getDisplayWidth(Context ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDisplayHeight(Context ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Hides the keyboards of the autoCompleteTexts
     *
     * @param autoCompleteTextViews
     */
    public static void hideKeyboardATV(List<AutoCompleteTextView> autoCompleteTextViews, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        for (AutoCompleteTextView itemView : autoCompleteTextViews) {

            imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);

        }
    }

    /**
     * Method used to check if value is empty or null and returns empty string otherwise return value
     *
     * @param val
     * @return
     */
    public static String parseText(String val) {
        // Null and empty both become ""; any other string, whitespace-only included, comes back
        // unchanged.
        String back = val;
        if (val == null || val.isEmpty()) {
            back = "";
        }
        return back;
    }


    /**
     * The argument is treated as milliseconds. Its day in the device's time zone, the day that the
     * conversation headers show, is returned as that date's UTC midnight in a string. For example,
     * in UTC 90,000,000 gives "86400000".
     */
    public static String getSendDay(long millis) {
        long day = (((millis + TimeZone.getDefault().getOffset(millis)) / 1000) / 60) / 60 / 24;
        return String.valueOf(day * 1000 * 60 * 60 * 24);
    }

    /**
     * The pattern is parsed in the device's default time zone. An unparseable string returns 0,
     * which is also the result for the epoch itself in UTC.
     */
    public static long getTimeStamp(String date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateToParse = null;
        try {
            dateToParse = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToParse == null ? 0 : dateToParse.getTime();
    }


    public static boolean isUserAGoat() {
        return false;
    }

    /**
     * Returns "" when the image cannot be loaded. Otherwise the bitmap, already downsampled by
     * getBitmap, is compressed as JPEG at quality 90 and Base64-encoded with Base64.DEFAULT, which
     * breaks the output into lines.
     */
    public static String encode(Context context, String filePath) {
        String back = "";
        Bitmap bm = getBitmap(context, Uri.parse(filePath));

        if (bm != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] buffer = baos.toByteArray();
            back = Base64.encodeToString(buffer, Base64.DEFAULT);
        }

        return back;
    }

    private static Bitmap getBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            final int REQUIRED_SIZE = 512;

            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            o.inJustDecodeBounds = true;

            InputStream is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, o);
            is.close();

            int scale = 1;
            // The scale doubles while both halved sides still reach 512, so neither side drops
            // below 512 unless the source was already smaller. A 3000x2000 image stops at scale 2
            // because 2000/2/2 = 500, and it decodes at about 1500x1000.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // The first stream was consumed by the bounds pass, so a fresh stream is opened for
            // the real decode.
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            is = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, o2);
            is.close();

        } catch (IOException e) {
            // An IOException on either stream yields null.
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Same two-pass decode as getBitmap, but size sets the threshold, and a null or empty uri
     * returns null without opening anything.
     */
    public static Bitmap decodeFile(Context context, Uri uri, int size) {
        Bitmap bitmap = null;
        try {
            final int REQUIRED_SIZE = size;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            if (uri != null && !uri.toString().isEmpty()) {
                // Strings without the file: scheme are treated as paths, so "/sdcard/a.jpg"
                // becomes "file:/sdcard/a.jpg".
                if (!uri.toString().startsWith("file:"))
                    uri = Uri.parse("file:" + uri.toString());

                InputStream is = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(is, null, o);
                is.close();

                int scale = 1;
                // With size 100, an 800x600 image goes to scale 2, then 4, and stops because
                // 600/4/2 = 75 is below 100, giving about 200x150.
                while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                    scale *= 2;
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                is = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(is, null, o2);
                is.close();
            }
        } catch (IOException e) {
            bitmap = null;
        }

        return bitmap;
    }


}
