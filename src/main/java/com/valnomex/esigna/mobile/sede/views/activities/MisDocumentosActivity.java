/*
 * Shows the user's documents in DocumentsFragment and opens DocumentPickerDialog from the upload
 * menu item. The activity implements the picker's listener and forwards each result, whether an
 * error or a ready document, to every attached fragment that also implements it. This way the
 * documents fragment receives the picker's outcome without being the listener itself.
 */
package com.valnomex.esigna.mobile.sede.views.activities;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.Collection;

import app.mobile.common.base.sede.R;
import app.sede.callbacks.NetworkActivity;
import app.legal.dialog.DocumentPickerDialog;
import app.folder.fragments.DocumentsFragment;
import app.util.AppUtils;

public class MisDocumentosActivity extends NetworkActivity implements DocumentPickerDialog.PickDocumentListener
{
    @Override
    public void onError(int reason, int requestCode) {
        // Null entries are skipped, and every listener fragment gets the call, not only the first.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Collection<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f != null) {
                if (f instanceof DocumentPickerDialog.PickDocumentListener) {
                    ((DocumentPickerDialog.PickDocumentListener) f).onError(reason, requestCode);
                }
            }
        }
    }

    @Override
    public void onDocumentReady(String fileName, String filePath, int requestCode) {
        // Same forwarding as onError: each attached fragment that implements the listener receives
        // the file name, path and request code unchanged.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Collection<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f != null) {
                if (f instanceof DocumentPickerDialog.PickDocumentListener) {
                    ((DocumentPickerDialog.PickDocumentListener) f).onDocumentReady(fileName, filePath, requestCode);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        getWindow().setBackgroundDrawable(null);

        AppUtils.setupToolbar(this, getString(R.string.mis_documentos), true);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment documentos = new DocumentsFragment();

        // The tag mis_documentos names this fragment in the container; each onCreate replaces
        // whatever the container held.
        ft.replace(R.id.container, documentos, "mis_documentos");
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mis_documentos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_subir) {
            // The upload item is consumed here, so it never reaches the superclass handler.
            DocumentPickerDialog.newInstance(true, true, 10).show(getSupportFragmentManager(), "upload_document_df");
            return true;
        }

        // Home goes through onBackPressed and is consumed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
