/*
 * Handles the server reply to opening a draft. On success it records the draft as started in
 * preferences, by numeric id for user drafts or by local id for anonymous ones. It then starts the
 * activity the draft's status selects and marks the list for reload. A 401 starts a token renewal
 * whose LoginRetryCallback retries the open; other failures close the progress dialog and show an
 * error.
 */
package app.folder.fragments;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.download.AccessTokenRequester;
import app.resources.StringIds;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Al obtener el borrador a editar se pasa a la siguiente actividad
 */
public class DraftEditCallback implements Callback<Borrador>
{
    public final DraftListFragment fragment;
    public final int userId;
    /**
     * Kept so that a retry after token renewal reopens the same draft.
     */
    public final Borrador borrador;

    public DraftEditCallback(DraftListFragment fragment, Borrador borrador, int userId)
    {
        this.fragment = fragment;
        this.userId = userId;
        this.borrador = borrador;
    }

    @Override
    public void success(Borrador b, Response response)
    {
        if (fragment.isAdded())
        {
            fragment.hideProgress();
            if (!b.isAnonymous())
                Statics.getPrefsEditor(fragment.getActivity()).putInt("borrador_iniciado", b.getId()).apply();
            else
                Statics.getPrefsEditor(fragment.getActivity()).putString("borrador_anonimo_iniciado", b.getIdLoc())
                        .apply();
            try
            {
                Intent intent = b.tratarStatus(fragment.getActivity());
                intent.putExtra("origen", 2);
                fragment.startActivity(intent);
                // Set only after startActivity returns, so DraftListFragment.onResume reloads the
                // list when the user comes back.
                fragment.shouldReload = true;
            }
            catch (Exception e)
            {
                // Any exception from tratarStatus or startActivity ends here, leaving shouldReload
                // unchanged.
                Toast.makeText(fragment.getActivity(), StringIds.error_editando_borrador, Toast.LENGTH_SHORT).show();
                Log.getStackTraceString(e);
            }
        }
    }

    @Override
    public void failure(RetrofitError error)
    {
        if (fragment.isAdded())
        {
            // On this path the progress dialog stays open; LoginRetryCallback closes it if renewal
            // fails, and a successful renewal reopens the draft.
            if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401)
            {
                FragmentActivity fragmentActivity = fragment.getActivity();
                new AccessTokenRequester(AppUtils.getStoredPassword(fragmentActivity), fragmentActivity, new LoginRetryCallback(this));
            }
            else
            {
                fragment.hideProgress();
                Toast.makeText(fragment.getActivity(), StringIds.error_editando_borrador, Toast.LENGTH_SHORT).show();
                if (error != null) Log.getStackTraceString(error);
            }
        }
    }
}
