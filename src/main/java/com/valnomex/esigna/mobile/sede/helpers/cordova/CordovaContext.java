/*
 * Adapts a plain Context into a CordovaInterface so Cordova plugins can run against it. Context
 * calls go to the wrapped base, while Cordova calls (activity results, messages, thread pool,
 * context) are forwarded to the delegate. Permission requests and checks are handled here with the
 * AndroidX compat helpers instead of being forwarded.
 */
package com.valnomex.esigna.mobile.sede.helpers.cordova;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class CordovaContext extends ContextWrapper implements CordovaInterface {
    /**
     * Must be set before any Cordova method is called, since every forwarding method goes through
     * it.
     */
    public CordovaInterface delegate;

    public CordovaContext(Context base, CordovaInterface delegate) {
        super(base);
        this.delegate = delegate;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        delegate.startActivityForResult(command, intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        delegate.setActivityResultCallback(plugin);
    }

    @Override
    public AppCompatActivity getActivity() {
        return delegate.getActivity();
    }

    @Override
    public Object onMessage(String id, Object data) {
        return delegate.onMessage(id, data);
    }

    @Override
    public ExecutorService getThreadPool() {
        return delegate.getThreadPool();
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        // The request is made on the delegate's activity, so the result goes to that activity's
        // onRequestPermissionsResult; the plugin argument is not passed on.
        ActivityCompat.requestPermissions(delegate.getActivity(), new String[]{permission}, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(delegate.getActivity(), permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Checks against the delegate's context from getContext, not the wrapped base.
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Context getContext() {
        return delegate.getContext();
    }

}
