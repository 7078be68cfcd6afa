package com.telrivik.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Helper class used to check if the device has network connection.
 *
 */
public class Network {

    /**
     * Only these connection types count as online. An active, connected network of any other type
     * still makes hasNetworkConnection return false.
     */
    private static ArrayList<Integer> networkTypes = new ArrayList<Integer>() {{
        add(ConnectivityManager.TYPE_MOBILE);
        add(ConnectivityManager.TYPE_MOBILE_DUN);
        add(ConnectivityManager.TYPE_MOBILE_HIPRI);
        add(ConnectivityManager.TYPE_MOBILE_MMS);
        add(ConnectivityManager.TYPE_MOBILE_SUPL);
        add(ConnectivityManager.TYPE_WIFI);
        add(ConnectivityManager.TYPE_WIMAX);
    }};

    /**
     * Checks to see if the device has a network connection.
     *
     * @param context
     * @return boolean
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which the null check below turns into false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkTypes.contains(networkInfo.getType());
    }
}
