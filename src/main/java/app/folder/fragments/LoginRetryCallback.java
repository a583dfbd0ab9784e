package app.folder.fragments;

import android.widget.Toast;

import app.resources.StringIds;
import app.util.callback.ResultListener;

/**
 * Reintenta abrir el borrador una vez renovada la autenticación.
 */
public class LoginRetryCallback implements ResultListener
{
    public final DraftEditCallback callback;

    public LoginRetryCallback(DraftEditCallback draftEditCallback)
    {
        this.callback = draftEditCallback;
    }

    @Override
    public void onCode(int code)
    {
        // Token renewal failed: the progress dialog left open for the retry closes. A 401 means
        // the credentials were rejected; any other code is shown as a server connection error.
        if (callback.fragment.isAdded())
        {
            callback.fragment.hideProgress();
            if (code == 401)
                Toast.makeText(callback.fragment.getActivity(), StringIds.error_login_incorrecto, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(callback.fragment.getActivity(), StringIds.error_conexion_servidor, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMessage(String msg)
    {
        // msg is passed as the password, with the userId that DraftEditCallback was built with.
        DraftListFragment.retryOpenBorrador(callback.fragment, callback.borrador, msg, callback.userId);
    }
}
