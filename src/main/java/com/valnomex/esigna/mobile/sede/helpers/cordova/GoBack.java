/*
 * Cordova plugin that handles only the "goBack" action, by running a GoBackTask with this plugin
 * and the callback on the UI thread. Any other action returns false, so Cordova reports it as not
 * handled.
 */
package com.valnomex.esigna.mobile.sede.helpers.cordova;

import app.util.cordova.GoBackTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GoBack extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray arguments, CallbackContext callbackContext) throws JSONException {
        if (action.equals("goBack")) {
            cordova.getActivity().runOnUiThread(new GoBackTask(this, callbackContext));
            return true;
        }
        return false;
    }

}
