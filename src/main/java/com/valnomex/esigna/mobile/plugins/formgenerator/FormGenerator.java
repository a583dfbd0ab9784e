/*
 * Cordova plugin that takes form data from the web layer and re-sends it inside the app as local
 * broadcasts. Only the action "submitInfo" is accepted; its first argument is a JSON string whose
 * "type" chooses the broadcast. "edit" and "signup" both go through broadcastSignupInfo, and
 * "download" sends guid and idSol. The callback gets success for a known type and an error for
 * anything else.
 */
package com.valnomex.esigna.mobile.plugins.formgenerator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form generator.
 */
public class FormGenerator extends CordovaPlugin {

    /**
     * Returns true only for "submitInfo" with a known type. An unknown action, a bad argument or
     * an unknown type returns false after sending an error to callbackContext.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        args.toString();
        boolean isSuccess = true;
        switch (action) {
        case "submitInfo":
            String method;
            try {

                // If the first argument is not a JSON object string or has no "type", the callback
                // gets an error and this returns false.
                JSONObject serviceObj = new JSONObject(args.getString(0));

                method = serviceObj.getString("type");
                switch (method) {
                // "edit" and "signup" send the same broadcast action. Receivers tell them apart by
                // the "type" extra.
                case "edit":

                    broadcastSignupInfo(serviceObj);
                    break;

                case "signup":

                    broadcastSignupInfo(serviceObj);
                    break;

                case "download":
                    // If guid or an integer idSol is missing, the exception is caught here and
                    // nothing is sent, yet the callback still reports success.
                    try {
                        Intent i = new Intent("FormGenerator.submitInfo.download");

                        i.putExtra("guid", serviceObj.getString("guid"));
                        i.putExtra("idSol", serviceObj.getInt("idSol"));

                        LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(i);
                    } catch (Exception ex) {

                    }
                    break;

                default:
                    isSuccess = false;
                    break;
                }

            } catch (Exception ex) {
                callbackContext.error("Datos incorrectos " + ex.getMessage());
                return false;
            }

            try {
                if (isSuccess)
                    callbackContext.success();
                else
                    callbackContext.error("Tipo desconocido " + method);
            } catch (Exception ex) {
            }

            break;

        default:
            callbackContext.error("Acci\u00f3n incorrecta " + action);
            isSuccess = false;
            break;
        }

        return isSuccess;
    }

    /**
     * Copies type, idUser (which must be an int), username and password into a
     * "FormGenerator.submitInfo.signup" intent. LocalBroadcastManager delivers it only to
     * receivers registered within this app's process. A missing field throws inside, so no
     * broadcast is sent and the caller is not told.
     */
    public final void broadcastSignupInfo(JSONObject serviceObj) {
        try {
            Intent i = new Intent("FormGenerator.submitInfo.signup");

            i.putExtra("type", serviceObj.getString("type"));
            i.putExtra("idUser", serviceObj.getInt("idUser"));
            i.putExtra("username", serviceObj.getString("username"));
            i.putExtra("password", serviceObj.getString("password"));

            LocalBroadcastManager.getInstance(cordova.getActivity()).sendBroadcast(i);
        } catch (Exception ex) {

        }
    }

}
