/*
 * Lists the installed certificates and lets the user pick one or add another. onCreateView gets
 * the certificate manager from Statics and fills a single-choice list through CertificateAdapter;
 * each tap saves the tapped certificate's id as the selected one. The add button checks storage
 * permissions. If all are granted it opens CertListFragment; otherwise it requests the missing
 * ones, and handlePermissionResult then opens the browser, shows a toast or sends the user to the
 * app settings. The browser is only shown when the manager finds certificate files.
 */
package app.folder.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.auth.DnieManager;
import app.certificate.CertificateInfo;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.AppHelper;
import app.util.AppUtils;
import ui.adapters.CertificateAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledCertsFragment extends Fragment {

    /**
     * Storage read and write permission names, set in onCreateView before the add button that uses
     * them is wired.
     */
    public String[] permissions;
    public DnieManager certManager;
    public ArrayList<CertificateInfo> certs;
    public ListView certsList;

    /**
     * If AppHelper reports nothing ungranted, the browser opens at once. Otherwise only the
     * permissions it returned are requested, with request code 2, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public static void checkStoragePermissions(InstalledCertsFragment fragment) {
        String[] ungrantedPermissions = AppHelper.filterUngrantedPermissions(fragment.getActivity(), fragment.permissions);
        if(ungrantedPermissions.length == 0) {
            fragment.openCertificateBrowser();
        } else {
            ActivityCompat.requestPermissions(fragment.getActivity(), ungrantedPermissions, 2);
        }
    }

    /**
     * A null manager makes this a no-op. If the manager finds no certificate files, a
     * certificate_in_root toast is shown instead of navigating.
     */
    public final void openCertificateBrowser() {
        if(certManager != null) {
            List<File> extCerts = certManager.findCertificateFiles();
            if (!extCerts.isEmpty()) {
                CertListFragment certListFragment = new CertListFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the container's content and adds the step to the back stack, so Back
                // returns to this list.
                fragmentTransaction.replace(ViewIds.container, certListFragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // commitAllowingStateLoss lets this run from the permission-result path even after
                // state has been saved. The cost is that the transaction can be lost if the
                // activity is recreated.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(getActivity(), StringIds.certificate_in_root, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decides from AppHelper's check of the named permissions, not from a grant-results array.
     * When some are still missing and AppHelper reports no rationale to show, the user is sent to
     * the app settings instead of getting a toast.
     */
    public final void handlePermissionResult(String[] permissions) {
        String[] ungrantedPermissions = AppHelper.filterUngrantedPermissions(getActivity(), permissions);
        if(ungrantedPermissions.length == 0) {
            openCertificateBrowser();
        } else {
            boolean showRationale = AppHelper.shouldShowAnyRationale(getActivity(), permissions);
            if(showRationale) {
                Toast.makeText(getActivity(), StringIds.falta_permiso_almacenamiento, Toast.LENGTH_SHORT).show();
            } else {
                AppHelper.openAppSettings(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_installed_certs, container, false);
        if (isAdded()) {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            ServerConfig serverConfig = AppUtils.getServerConfig(getContext());
            int primaryColor = ConfigColors.getPrimaryOrDefault(getContext(), serverConfig.getColors());
            AppUtils.setStyledTitle(getActivity(), getString(StringIds.certificados));
            // The manager is kept in a field for openCertificateBrowser and the item-click
            // handler.
            certManager = (DnieManager) Statics.initCertificates(getActivity());
            certsList = view.findViewById(ViewIds.listViewInstalledCerts);
            final FloatingActionButton buttonAddCert = view.findViewById(ViewIds.buttonAddCertificate);
            certs = certManager.getInstalledCerts();
            CertificateInfo selectedCert = certManager.getSelectedCert();
            // A null result becomes an empty list, so the adapter and indexOf below still work,
            // and the "no certificates" view replaces the list.
            if(certs == null) {
                certs = new ArrayList<CertificateInfo>();
                View noCertsView = view.findViewById(ViewIds.noCerts);
                noCertsView.setVisibility(View.VISIBLE);
                certsList.setVisibility(View.GONE);
            } else {
                View noCertsView = view.findViewById(ViewIds.noCerts);
                noCertsView.setVisibility(View.GONE);
                certsList.setVisibility(View.VISIBLE);
            }
            certsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            certsList.setAdapter(new CertificateAdapter(getActivity(), certs, getActivity(), primaryColor));
            // indexOf gives the selected certificate's position. For example, if it is the third
            // entry the list moves to position 2, and if it is not found the value is -1.
            certsList.setSelection(certs.indexOf(selectedCert));
            certsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index directly into certs, the same list handed to the adapter.
                    CertificateInfo selected = certs.get(position);
                    // The choice is stored by id, then set on the adapter and redrawn so the
                    // highlight moves to the tapped row.
                    certManager.setSelectedCertId(selected.id);
                    ((CertificateAdapter)certsList.getAdapter()).selectedCert = selected;
                    ((CertificateAdapter)certsList.getAdapter()).notifyDataSetChanged();
                }
            });
            buttonAddCert.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
            buttonAddCert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InstalledCertsFragment.checkStoragePermissions(InstalledCertsFragment.this);
                }
            });
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission names on without checking requestCode or grantResults.
        handlePermissionResult(permissions);
    }

}
