/*
 * Downloads a server file or document into the app's downloads folder and opens it, reporting
 * through one system notification. startDownload checks the login, the folder, any existing copy,
 * the network and the path, then shows the downloading notification. It then hands off to
 * downloadInBackground, which makes the request on a new thread, copies the body to disk and posts
 * OpenFileRunnable to the UI thread. The builder and manager are shared fields created by
 * initNotifications, and each update reuses one notification id, so it replaces the last. A 401 is
 * renewed through AccessTokenRequester, whose callback repeats the request.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import app.resources.DrawableResources;
import app.resources.StringIds;
import app.util.AppUtils;
import app.util.ExtensionUtils;
import app.util.callback.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class FileDownloader {

    //--------------------------------------------------------------------------------------------//
    //--------------------------------------- ATRIBUTOS ------------------------------------------//
    //--------------------------------------------------------------------------------------------//
    public Notification.Builder mBuilder;
    /**
     * Notification manager para las notificaciones de la descarga
     */
    public NotificationManager mNotificationManager;
    /**
     * Optional; when it is a FolderMarker, OpenFileRunnable clears that folder's loading flag.
     */
    public Marker mListener;

    /**
     * Leaves mListener null, so opening a file touches no folder state.
     */
    public FileDownloader() {
    }

    public FileDownloader(Marker listener) {
        this.mListener = listener;
    }

    /**
     * Same as download with watchAfterDownload false, so an existing copy with a known type
     * prompts before downloading again.
     */
    public void downloadWithDefaults(Activity activity, String name, String mimeType, String path,
                                     boolean guestMode, boolean askPassword) {
        download(activity, name, mimeType, path, guestMode, askPassword, false);
    }

    /**
     * Uses null, -1 and -1 for the document guid, version and block, so the background step picks
     * the file endpoint.
     */
    public void download(Activity activity, String name, String mimeType, String path,
                                    boolean guestMode, boolean askPassword,
                                    boolean watchAfterDownload) {
        startDownload(activity, name, mimeType, path, guestMode, askPassword,
                null, -1, -1, watchAfterDownload);
    }

    /**
     * Returns early with a toast or error notification when there is no user outside guest mode,
     * the folder cannot be created, there is no network or the path is null. It also returns early
     * when an existing copy brings up the overwrite dialog. Passing watchAfterDownload true skips
     * that dialog and downloads again.
     */
    public final void startDownload(final Activity activity, final String name,
                                    final String mimeType, final String path,
                                    final boolean guestMode, final boolean askPassword,
                                    final String guid, final int version, final int block,
                                    final boolean watchAfterDownload) {

        String newMimeType = mimeType;

        File destFile;
        String accessToken;

        if (!guestMode && !AppUtils.hasUser(activity)) {
            Toast.makeText(activity, StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
            return;
        }
        // Obtenemos el directorio de descargas
        File dstDir = AppUtils.getAppFolder(activity, "downloads");

        if (dstDir == null) {
            // Ha habido un error creando el directorio
            showDownloadError(activity, StringIds.error_creando_directorio, null);
            return;
        }

        final File dest = new File(dstDir, name);
        if (dest.exists()) {
            // With no type given, the type comes from the existing file's extension only when the
            // name has one. The first character of the extension is dropped before the lookup, and
            // an octet-stream result is treated as unknown.
            if (mimeType == null) {
                String extension = ExtensionUtils.getExtension(name);
                if (extension != null && !extension.isEmpty()) {
                    extension = ExtensionUtils.getExtension(dest.getName());
                    if (extension == null || extension.isEmpty()) {
                        newMimeType = "application/octet-stream";
                    } else {
                        newMimeType = MimeTypeMap.getSingleton().
                                getMimeTypeFromExtension(extension.substring(1));
                    }
                    if ("application/octet-stream".equals(newMimeType)) {
                        newMimeType = null;
                    }
                }
            }

            // The dialog is offered only on a first attempt with a known, non-empty type;
            // otherwise the new download overwrites the old copy.
            if (!watchAfterDownload && newMimeType != null && !newMimeType.isEmpty()) {
                OverwriteDialog.OnClickListener watchListener = new OverwriteDialog.OnClickListener(
                ) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the existing copy with the caller's type, which may be null;
                        // OpenFileRunnable then guesses the type from the path.
                        showFile(activity, dest, mimeType, false);
                    }
                };
                OverwriteDialog.OnClickListener overwriteListener = new OverwriteDialog.OnClickListener(
                ) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Re-entering with watchAfterDownload true skips this dialog and goes on
                        // to download.
                        startDownload(activity, name, mimeType, path, guestMode, askPassword,
                                guid, version, block, true);
                    }
                };
                OverwriteDialog alert = new OverwriteDialog(activity, watchListener,
                        overwriteListener);
                alert.show();
                // Nothing is downloaded until the user picks one of the dialog buttons.
                return;
            }
        }

        if(!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
            return;
        }

        if (path == null) {
            Toast.makeText(activity, StringIds.error_descargando_archivo, Toast.LENGTH_SHORT).show();
            return;
        }
        destFile = dest;
        // Drops the first character of the path to get the file guid, so "/abc123" gives "abc123";
        // an empty path gives null.
        String fileGuid = !path.isEmpty() ? path.substring(1, path.length()) : null;
        // Obtiene el token de acceso
        accessToken = AppUtils.getAccessToken(activity);

        // Mostrar la notificación
        initNotifications(activity);
        Bitmap largeIcon = BitmapFactory.decodeResource(activity.getResources(),
                DrawableResources.ic_large_notification);
        mBuilder.setContentTitle(activity.getString(StringIds.titulo_descargando))
                .setContentText(activity.getString(StringIds.descripcion_descargando))
                .setTicker(activity.getString(StringIds.titulo_descargando))
                .setAutoCancel(true)
                .setSmallIcon(DrawableResources.ic_stat_action_get_app)
                .setLargeIcon(largeIcon);
        mNotificationManager.notify(StringIds.download_file_bg, mBuilder.build());
        // Passes the caller's mimeType; the type derived from an existing copy only decided
        // whether to show the dialog.
        downloadInBackground(activity, mimeType, guestMode, fileGuid, destFile, accessToken,
                askPassword, guid, version, block);
    }

    /**
     * Runs the request and the file write on a new thread. A non-null guid selects the document
     * endpoint with version and block; otherwise fileGuid selects the file endpoint. Guest mode
     * uses the anonymous endpoints without a token.
     */
    public final void downloadInBackground(final Activity activity, final String mimeType,
                                           final boolean guestMode, final String fileGuid,
                                           final File destFile, final String accessToken,
                                           final boolean askPassword, final String guid,
                                           final int version, final int block) {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Outputstream
                OutputStream output = null;
                try {
                    Response response = null;
                    if (guid != null) {
                        if (!guestMode) {
                            response = downloadDocument(activity, accessToken, guid, version,
                                    block);
                        } else {
                            response = AppUtils.getRestService(activity)
                                    .downloadDocumentByGuidAnonimo(block, guid);
                        }
                    } else {
                        if (!guestMode) {
                            response = downloadFile(activity, mimeType, fileGuid, destFile,
                                    accessToken, askPassword);
                        } else {
                            // The askPassword flag is sent to the service as the string "1" or
                            // "0".
                            String guestPassword = "0";
                            if (askPassword) {
                                guestPassword = "1";
                            }
                            response = AppUtils.getRestService(activity).downloadArchivoAnonimo(fileGuid,
                                    activity.getString(StringIds.idioma_api), guestPassword);
                        }
                    }
                    // A null response means the request failed: downloadFile and downloadDocument
                    // return null on any RetrofitError, including a 401 that has started a token
                    // renewal.
                    if (response != null) {
                        String mime = null;
                        for (Header header : response.getHeaders()) {
                            // A "mimeType" response header, in any case, takes precedence over
                            // the caller's type.
                            if ("mimeType".equalsIgnoreCase(header.getName())) {
                                mime = header.getValue();
                                break;
                            }
                        }
                        // With no header and a null caller type, mime stays null and
                        // OpenFileRunnable guesses it from the file path.
                        if (mime == null) {
                            mime = mimeType;
                        }
                        InputStream input = response.getBody().in();
                        try {
                            output = new FileOutputStream(destFile);
                            // Copies the body in 4 KB chunks until read returns -1, replacing any
                            // earlier copy at the destination.
                            byte[] buffer = new byte[4 * 1024];
                            int read;
                            while ((read = input.read(buffer)) != -1) {
                                output.write(buffer, 0, read);
                            }
                            showFile(activity, destFile, mime, false);
                        } finally {
                            input.close();
                            if (output != null) {
                                output.close();
                            }
                        }
                    } else {
                        showDownloadError(activity, StringIds.error_descargando_archivo, null);
                    }
                } catch (Exception ex) {
                    // Error al obtener el documento. A file the failure cut short is not kept.
                    if (output != null) {
                        // output is set only once the FileOutputStream has been created, so a
                        // failure before that leaves any existing copy on disk.
                        destFile.delete();
                    }
                    showDownloadError(activity, StringIds.error_descargando_archivo, ex);
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Can be called from the download thread: the notification is updated directly, and only the
     * toast is posted to the UI thread, where it is shown only while the activity is not
     * finishing.
     */
    public final void showDownloadError(final Activity activity, final int message, Exception ex) {

// Mostrar la notificación
        initNotifications(activity);
        // setProgress(0, 0, false) removes any progress bar; the shared builder otherwise keeps
        // the settings from earlier updates.
        mBuilder.setProgress(0, 0, false)
                .setContentTitle(activity.getString(StringIds.titulo_descargado_err))
                .setContentText(activity.getString(StringIds.descripcion_descargado_err))
                .setSmallIcon(DrawableResources.ic_stat_action_report_problem)
                .setTicker(activity.getString(StringIds.titulo_descargado_err));
        mNotificationManager.notify(StringIds.download_file_bg, mBuilder.build());

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityAlive(activity)) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (ex != null) {
            Log.getStackTraceString(ex);
        }
    }

    /**
     * Only posts OpenFileRunnable to the UI thread. With showNotification false, the runnable
     * cancels the download notification instead of showing a done notification.
     */
    public void showFile(final Activity activity, final File file, final String mimeType,
                         final boolean showNotification) {
        activity.runOnUiThread(new OpenFileRunnable(this, file, activity, mimeType,
                showNotification));
    }

    /**
     * Runs the file request synchronously on the download thread. A RetrofitError returns null,
     * but a 401 first starts a token renewal with the stored password, after which
     * TokenDownloadCallback runs the whole background download again. Any other exception reaches
     * the caller's catch.
     */
    public Response downloadFile(Activity activity, String mimeType, String guid,
                                     File destFile, String accessToken, boolean askPassword) {
        try {
            String guestPassword = "0";
            if (askPassword) {
                guestPassword = "1";
            }
            return AppUtils.getRestService(activity).downloadArchivo(accessToken, guid,
                    activity.getString(StringIds.idioma_api), guestPassword);
        } catch (RetrofitError ex) {
            if (ex.getResponse() != null && ex.getResponse().getStatus() == 401) {
                // Requiere un nuevo token
                TokenDownloadCallback callback = new TokenDownloadCallback(this, activity,
                        mimeType, guid, destFile, askPassword);
                String password = AppUtils.getStoredPassword(activity);
                new AccessTokenRequester(password, activity, callback);
            }
        }
        return null;
    }

    /**
     * Same as downloadFile for documents. On a 401 the callback repeats this request with the
     * new token.
     */
    public Response downloadDocument(Activity activity, String accessToken,
                                     String guid, int version, int block) {
        try {
            return AppUtils.getRestService(activity).downloadDocumentByGuid(accessToken, version,
                    block, guid);
        } catch (RetrofitError ex) {
            // Any status other than 401 just returns null, with no retry.
            if (ex.getResponse() != null && ex.getResponse().getStatus() == 401) {
                // Requiere un nuevo token
                DocumentRetryCallback callback = new DocumentRetryCallback(this, activity, guid,
                        version, block);
                String password = AppUtils.getStoredPassword(activity);
                new AccessTokenRequester(password, activity, callback);
            }
        }
        return null;
    }

    /**
     * Creates the manager and builder only on the first call; later calls reuse the same builder,
     * so its earlier settings carry over unless they are set again.
     */
    public final void initNotifications(Activity activity) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (mBuilder == null) {
            mBuilder = new Notification.Builder(activity);
        }
    }

    /**
     * Guards toasts, which are skipped once the activity is null or finishing.
     */
    public boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Diálogo para avisar al usuario de que ya ha descargado el archivo
     */
    public static class OverwriteDialog extends AlertDialog {
        public Activity activity;
        public OnClickListener watchListener;
        public OnClickListener downloadListener;

        public OverwriteDialog(Activity activity, OnClickListener watchListener,
                               OnClickListener downloadListener) {
            super(activity);
            this.activity = activity;
            this.watchListener = watchListener;
            this.downloadListener = downloadListener;
        }

        @Override
        public void onStop() {
            // Dismisses the dialog whenever it stops.
            dismiss();
            super.onStop();
        }

        @Override
        public void show() {
            // Message and buttons are set on each show: the positive button opens the existing
            // copy and the negative button downloads it again.
            setMessage(activity.getString(StringIds.ya_existe_archivo));
            setButton(BUTTON_POSITIVE, activity.getString(StringIds.ver_archivo),
                    watchListener);
            setButton(BUTTON_NEGATIVE, activity.getString(StringIds.descargar_de_nuevo),
                    downloadListener);
            super.show();
        }
    }
}
