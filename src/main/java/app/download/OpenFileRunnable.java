package app.download;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import app.resources.DrawableResources;
import app.resources.StringIds;
import app.folder.fragments.FolderMarker;
import app.util.AppUtils;

import java.io.File;

/**
 * A Runnable to start the activity with the downloaded file.
 */
public class OpenFileRunnable implements Runnable {
    public final FileDownloader owner;
    public final File file;
    public final Activity activity;
    public final String mimeType;
    public final boolean showNotification;

    public OpenFileRunnable(FileDownloader owner, File file, Activity activity, String mimeType, boolean showNotification) {
        this.owner = owner;
        this.file = file;
        this.activity = activity;
        this.mimeType = mimeType;
        this.showNotification = showNotification;
    }

    /**
     * Must run on the UI thread, which is why showFile posts it there. A FolderMarker listener on
     * the owner has the folder's loading flag cleared.
     */
    @Override
    public void run() {
        // Clear the loading indicator to show the app content
        if (owner.mListener instanceof FolderMarker) {
            ((FolderMarker) owner.mListener).getFolder().loading = false;
        }
        // Try to open file with an existent intent
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Below API 24 a file Uri is passed directly. From API 24 the platform rejects file Uris
        // handed to other apps, so the other branch uses the Uri from FileProvider and grants read
        // permission on it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.valnomex.esigna.mobile.sede.controllers", file);
        }
        // A missing, empty or generic binary type is replaced by one derived from the file path.
        if (mimeType == null || mimeType.isEmpty() || "application/octet-stream".equals(mimeType)) {
            intent.setDataAndType(uri, AppUtils.getMimeTypeFromUrl(file.getAbsolutePath()));
        } else {
            intent.setDataAndType(uri, mimeType);
        }
        try {
            // The saved-path toast is shown only when an app was found to open the file.
            activity.startActivityForResult(intent, 10051);
            Toast.makeText(activity, String.format(activity.getString(StringIds.fichero_descargado), file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException ex) {
            // Missing intent to open the file
            if (owner.isActivityAlive(activity)) {
                Toast.makeText(activity, StringIds.error_no_app_instalada, Toast.LENGTH_SHORT).show();
                Log.getStackTraceString(ex);
            }
        } catch (Exception ex) {
            // Unknown error
            if (owner.isActivityAlive(activity)) {
                Toast.makeText(activity, StringIds.error_abriendo_archivo, Toast.LENGTH_SHORT).show();
                Log.getStackTraceString(ex);
            }
        }
        // Update notification labels
        owner.initNotifications(activity);
        if (showNotification) {
            // Tapping the notification reopens the file with the same intent used above.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 100, intent, PendingIntent.FLAG_IMMUTABLE);
            owner.mBuilder.setProgress(0, 0, false).setContentTitle(activity.getString(StringIds.titulo_descargado_ok)).setContentText(activity.getString(StringIds.descripcion_descargado_ok)).setContentIntent(pendingIntent).setSmallIcon(DrawableResources.ic_stat_action_done).setTicker(activity.getString(StringIds.titulo_descargado_ok));
            owner.mNotificationManager.notify(StringIds.download_file_bg, owner.mBuilder.build());
        } else {
            // Otherwise hide the notification after showing the document
            owner.mNotificationManager.cancel(StringIds.download_file_bg);
        }
    }
}
