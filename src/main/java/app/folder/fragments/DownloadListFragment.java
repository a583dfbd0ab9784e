/*
 * Shows a list of downloadable items, either Documento or Registro entries taken from the fragment
 * arguments, and starts a file download when a row is tapped. onCreateView reads the "tipo" and
 * "anonimo" arguments, stores the matching list in a field and calls setupList, which installs the
 * adapter and a click listener that reads from that same field by row position. Each tap checks
 * the storage permissions set in onCreate, then the item's URL, then network and login through
 * checkConnectionAndLogin, and only then hands a filename, MIME type and URL to FileDownloader.
 * Permission results feed into checkPermissions, which only reports the status or opens the app
 * settings.
 */
package app.folder.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valnomex.esigna.mobile.sede.model.objects.Documento;
import com.valnomex.esigna.mobile.sede.model.objects.Registro;

import java.util.List;

import app.util.AppUtils;
import app.download.FileDownloader;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import ui.adapters.DocumentoAdapter;
import ui.adapters.RegistroAdapter;
import app.util.AppHelper;

public class DownloadListFragment extends Fragment {

    /**
     * Filled from the "documentos" argument only when tipo is 1; the adapter receives this same
     * list reference, so row positions index straight into it.
     */
    public List<Documento> documents;
    public List<Registro> registros;
    /**
     * Storage permissions that every row tap checks; assigned in onCreate, so they are null before
     * then.
     */
    public String[] permissions;
    public View rootView;

    /**
     * Returns false with a toast when there is no network, or when the call is not anonymous and
     * no user is stored. The network check runs first, so an offline request reports only the
     * connection error, even when no user is logged in.
     */
    public final boolean checkConnectionAndLogin(boolean anonimo) {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), StringIds.error_no_conexion, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!anonimo && !AppUtils.hasUser(getActivity())) {
            Toast.makeText(getActivity(), StringIds.error_no_logueado, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Requests nothing itself. If every given permission is granted, it confirms with a toast;
     * otherwise, if AppHelper reports that a rationale applies, it asks the user to enable them,
     * and if not, it opens the app settings screen.
     */
    public final void checkPermissions(String[] permissions) {
        String[] ungranted = AppHelper.filterUngrantedPermissions(this.getActivity(), permissions);
        if (ungranted.length == 0) {
            Toast.makeText(this.getActivity(), StringIds.ok_permissions, Toast.LENGTH_SHORT).show();
        } else {
            if (AppHelper.shouldShowAnyRationale(this.getActivity(), permissions)) {
                Toast.makeText(this.getActivity(), StringIds.enable_permissions, Toast.LENGTH_SHORT).show();
            } else {
                AppHelper.openAppSettings(this.getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.fragment_lista_archivos, container, false);

        // The arguments bundle must be set before this runs, since getArguments() is dereferenced
        // directly.
        if(isAdded()) {

            // A missing "tipo" becomes -1, which takes the registros branch like any value other
            // than 1; a missing "anonimo" becomes false, so login is required.
            int tipo = getArguments().getInt("tipo", -1);
            boolean anonimo = getArguments().getBoolean("anonimo", false);

            if(tipo == 1) {
                // A null list skips setupList, leaving the ListView without an adapter and the
                // screen empty.
                documents = (List<Documento>) getArguments().getSerializable("documentos");
                if(documents != null) {
                    setupList(tipo, anonimo);
                }
            } else {
                registros = (List<Registro>) getArguments().getSerializable("registros");
                if(registros != null) {
                    setupList(tipo, anonimo);
                }
            }

        }

        return rootView;

    }

    // tipo 1 lists documents; any other value lists registros
    public final void setupList(int tipo, final boolean anonimo) {
        ListView lista = rootView.findViewById(ViewIds.lista);

        if(tipo == 1) {
            lista.setAdapter(new DocumentoAdapter(getActivity(), LayoutIds.row_descarga, this.documents));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Permissions are checked again on every tap. If any is missing, the tap only
                    // starts a request and downloads nothing, so the user has to tap again after
                    // granting.
                    String[] ungranted = AppHelper.filterUngrantedPermissions(DownloadListFragment.this.getActivity(), permissions);
                    if (ungranted.length == 0) {

                        Documento info = documents.get(position);
                        // A null item, a null URL or an empty URL is reported as a download error
                        // before the network or login check.
                        if (info == null || info.getUrl() == null || info.getUrl().equals("")) {
                            Toast.makeText(getActivity(), StringIds.error_descargando_archivo, Toast.LENGTH_SHORT).show();
                        } else {
                            if (checkConnectionAndLogin(anonimo)) {
                                // Documents pass ".jpg" as the extension argument, where registros
                                // pass ".pdf"; the file name is urlToFilename() followed by that
                                // extension.
                                String extension = AppUtils.getExtensionFromMime(info.getMimeType(), ".jpg");
                                String filename = info.urlToFilename() + extension;
                                new FileDownloader()
                                        .downloadWithDefaults(getActivity(), filename, info.getMimeType(), info.getUrl(),
                                                anonimo, info.isAdicional());
                            }
                        }

                    } else {
                        // Only the still-missing permissions are requested, with request code 1 in
                        // both list branches.
                        ActivityCompat.requestPermissions(DownloadListFragment.this.getActivity(), ungranted, 1);
                    }

                }
            });
        } else {
            lista.setAdapter(new RegistroAdapter(getActivity(), LayoutIds.row_descarga, this.registros));
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String[] ungranted = AppHelper.filterUngrantedPermissions(DownloadListFragment.this.getActivity(), permissions);
                    if (ungranted.length == 0) {

                        // Same flow as the document branch, but it reads getUrlReg() and always
                        // passes false as the downloader's final flag.
                        final Registro info = registros.get(position);
                        if (info == null || info.getUrlReg() == null || info.getUrlReg().equals("")) {
                            Toast.makeText(getActivity(), StringIds.error_descargando_archivo, Toast.LENGTH_SHORT).show();
                        } else {
                            if (checkConnectionAndLogin(anonimo)) {
                                String extension = AppUtils.getExtensionFromMime(info.getMimeType(), ".pdf");
                                String filename = info.urlToFilename() + extension;
                                new FileDownloader()
                                        .downloadWithDefaults(getActivity(), filename, info.getMimeType(), info.getUrlReg(),
                                                anonimo, false);
                            }
                        }

                    } else {
                        ActivityCompat.requestPermissions(DownloadListFragment.this.getActivity(), ungranted, 1);
                    }

                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10051 with RESULT_OK cancels the notification whose id is
        // StringIds.download_file_bg; any other result does nothing beyond the superclass call.
        if (requestCode == 10051 && resultCode == Activity.RESULT_OK) {
            NotificationManager nm = (NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(StringIds.download_file_bg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The requestCode is ignored, so any permission result re-runs checkPermissions over the
        // permissions named in that request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermissions(permissions);
    }
}
