/*
 * Whoever registers the receiver sets listener. Each broadcast then asks
 * AppUtils.isNetworkAvailable for the current state and forwards that boolean, and broadcasts that
 * arrive while listener is null are dropped.
 */
package com.valnomex.esigna.mobile.sede.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

/**
 * Receives the connectivity changes and tells its listener whether the network is now available.
 */
public class ComprobarRedReceiver extends BroadcastReceiver {

    public interface ConnectionListener {
        void showConnectionSnackbar(boolean newState);
    }

    public ConnectionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.showConnectionSnackbar(AppUtils.isNetworkAvailable(context));
        }
    }
}
