/*
 * Handles the server-configuration reply fetched before a dynamic form is built. On both failure
 * and success it ends by calling GeneradorFormularioFragment.loadForm with the stored container
 * and saved state, as long as the fragment is still added. A failed request marks the cache to be
 * cleaned before loading. A successful one marks it only when the form version differs from the
 * locally stored configuration.
 */
package app.folder.fragments;

import android.os.Bundle;
import android.view.ViewGroup;

import app.util.AppUtils;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.valnomex.esigna.mobile.sede.views.fragments.GeneradorFormularioFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FormConfigCallback implements Callback {

    public final GeneradorFormularioFragment formFragment;
    public final ViewGroup container;
    public final Bundle savedInstanceState;

    public FormConfigCallback(GeneradorFormularioFragment formFragment, ViewGroup container, Bundle savedInstanceState) {
        this.formFragment = formFragment;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void failure(RetrofitError e) {
        if (formFragment.isAdded()) {
            AppUtils.setCleanCache(formFragment.getContext(), true);
            GeneradorFormularioFragment.loadForm(formFragment, container, savedInstanceState);
        }
    }

    @Override
    public void success(Object o, Response response) {
        ServerConfig config = (ServerConfig)o;
        if (formFragment.isAdded()) {
            ServerConfig serverConfig = AppUtils.getServerConfig(formFragment.getContext());
            // For example, a stored version of 3 and a fetched version of 4 set the clean-cache
            // flag. Equal versions leave the flag as it was.
            if (serverConfig.getVersionForm() != config.getVersionForm()) {
                AppUtils.setCleanCache(formFragment.getContext(), true);
            }
            // A draft argument, when present, replaces the fragment's draft before the form
            // loads.
            Borrador borrador = (Borrador) formFragment.getArguments().getSerializable("borrador");
            if (borrador != null) {
                formFragment.draft = borrador;
            }
            GeneradorFormularioFragment.loadForm(formFragment, container, savedInstanceState);
        }
    }
}
