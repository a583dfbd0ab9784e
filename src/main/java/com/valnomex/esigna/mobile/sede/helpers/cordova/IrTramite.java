/*
 * Cordova plugin that turns the JavaScript "nextScreen" action into a local broadcast with the
 * same action name. Only receivers registered with LocalBroadcastManager in this process get it.
 */
package com.valnomex.esigna.mobile.sede.helpers.cordova;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class IrTramite extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("nextScreen".equals(action)) {
            Intent intent = new Intent("nextScreen");
            LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(intent);
            // Success is reported as soon as the broadcast is sent, not after a receiver has
            // handled it.
            callbackContext.success();
            return true;
        }
        return false;
    }

}
