/*
 * On each broadcast it asks the system for the active network and hands the answer to the one
 * listener kept in a static field; with no listener the broadcast is dropped.
 */
package com.elmelix.sinartrack.sinartrack.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screen in front (set through MyApplication.setConnectivityListener) whether the
 * device is online after each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * A single slot: setting a listener replaces the previous one.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        // Needs MyApplication.getInstance(), which is set in the application's onCreate.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as offline; a network still connecting already counts as
        // online.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
