/*
 * Runnable for the GoBack Cordova plugin that sends a local broadcast with the action goBack
 * through the plugin activity's LocalBroadcastManager and then reports success to the JavaScript
 * caller. Only receivers registered with LocalBroadcastManager in this process for that action get
 * the request.
 */
package app.util.cordova;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valnomex.esigna.mobile.sede.helpers.cordova.GoBack;

import org.apache.cordova.CallbackContext;

/**
 * Broadcasts a go-back request and acknowledges the Cordova call.
 */
public class GoBackTask implements Runnable {

    public final GoBack plugin;
    public final CallbackContext callback;

    public GoBackTask(GoBack plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void run() {
        Intent intent = new Intent("goBack");

        // LocalBroadcastManager queues delivery on the main thread, so success may be reported
        // before receivers have run.
        LocalBroadcastManager.getInstance(plugin.cordova.getActivity()).sendBroadcast(intent);

        callback.success();
    }
}
