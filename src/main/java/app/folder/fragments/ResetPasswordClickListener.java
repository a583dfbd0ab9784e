/*
 * Opens the server's password-reset page in a viewer once its dialog button is pressed, closing
 * the dialog first.
 */
package app.folder.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.resources.StringIds;
import app.util.AppUtils;

public class ResetPasswordClickListener implements DialogInterface.OnClickListener
{
    public final ConfigFragment owner;

    public ResetPasswordClickListener(ConfigFragment configFragment)
    {
        this.owner = configFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
        String serverUrl = AppUtils.getServerConfig(owner.getContext()).getUrlServer();
        String resetPasswordPath = owner.getString(StringIds.reset_password_path);
        // Plain concatenation, so the URL and path must already agree on the slash between them:
        // "srv/" plus "reset" gives "srv/reset".
        Uri uri = Uri.parse(serverUrl.concat(resetPasswordPath));
        // Any exception here, including no app able to view the URI, shows a toast instead.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            owner.startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(owner.getActivity(), StringIds.error_opening_url, Toast.LENGTH_SHORT).show();
        }
    }
}
