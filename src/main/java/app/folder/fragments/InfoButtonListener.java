/*
 * Passes the activity of the held SeleccionDocumentoFragment to AppHelper.openAppSettings each
 * time the clicked view fires, reading the activity at click time.
 */
package app.folder.fragments;

import android.view.View;

import app.util.AppHelper;

/**
 * Click listener that hands the fragment's activity to AppHelper.
 */
public class InfoButtonListener implements View.OnClickListener{

    public final SeleccionDocumentoFragment fragment;

    public InfoButtonListener(final SeleccionDocumentoFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        AppHelper.openAppSettings(fragment.getActivity());
    }
}
