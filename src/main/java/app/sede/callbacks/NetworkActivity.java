/*
 * Base activity that watches network connectivity while it is in the foreground and passes
 * activity and permission results on to its fragments. onResume registers a fresh
 * ComprobarRedReceiver with this activity as its listener, and onPause unregisters it, so the
 * resume/pause pairing decides when notices can appear. showConnectionSnackbar uses the
 * pendingNotice flag to suppress the first notice after each resume.
 */
package app.sede.callbacks;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.fingerprint.api.Logger;
import app.resources.StringIds;

import com.google.android.material.snackbar.Snackbar;
import com.valnomex.esigna.mobile.sede.helpers.ComprobarRedReceiver;

import java.util.List;

public class NetworkActivity extends AppCompatActivity implements ComprobarRedReceiver.ConnectionListener {

    public ComprobarRedReceiver redReceiver;
    public boolean pendingNotice = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to every non-null fragment of the support fragment manager.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // getFragments can contain null entries, hence the check before forwarding.
        for (final Fragment fragment : fragments) {
            if (null != fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is logged and pause continues.
        if (this.redReceiver != null) {
            try {
                unregisterReceiver(redReceiver);
            } catch (IllegalArgumentException e) {
                Logger.error("DNIeLibrary", e);
            }
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (final Fragment fragment : fragments) {
            if (null != fragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag here makes the next connectivity notice after resuming silent.
        pendingNotice = false;
        // A new receiver is created on every resume, so the one unregistered in onPause is never
        // reused.
        redReceiver = new ComprobarRedReceiver();
        redReceiver.listener = this;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(redReceiver, intentFilter);
    }

    /**
     * Perform application-level network-connection changes notifications.
     * The first change after resuming is not shown.
     */
    public void showConnectionSnackbar(boolean newState) {

        View decorView = getWindow().getDecorView();
        View view = decorView.findViewById(android.R.id.content);

        // The first call after resume, or any call made while the content view is missing, only
        // sets pendingNotice and shows nothing; later calls show a short recovered or lost message
        // according to newState.
        if (view != null && pendingNotice) {
            if (newState) {
                Snackbar.make(view, StringIds.conexion_recuperada, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(view, StringIds.conexion_perdida, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            pendingNotice = true;
        }
    }

}
