/*
 * Lists by file name the certificate files that the DnieManager signer finds, and imports the
 * tapped one by its absolute path. The status listener set on that manager reports each import.
 * Success re-scans the files, refreshes the list and goes back, and an error shows a toast.
 * certFiles and the adapter's list are filled in the same order, so a list position indexes the
 * matching file.
 */
package app.folder.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.cert.auth.DnieManager;
import dnie.callbacks.AuthCallback;
import app.util.AppUtils;
import com.valnomex.esigna.mobile.sede.helpers.Statics;

import java.io.File;
import java.util.ArrayList;

public class CertListFragment extends Fragment {
    public ArrayAdapter<String> adapter;
    public ArrayList<File> certFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_list_certs, container, false);

        if (isAdded()) {
            AppUtils.setStyledTitle(getActivity(), getString(StringIds.add_certificate));

            // The cast needs the signer from Statics.initCertificates to be a DnieManager. The
            // same instance does the scan, the import and the status reporting.
            final DnieManager manager = (DnieManager) Statics.initCertificates(getActivity());

            certFiles = manager.findCertificateFiles();
            final ArrayList<String> listData = new ArrayList<String>();
            for (File file : certFiles) {
                listData.add(file.getName());
            }
            // finalListData is the very list the adapter was built on, and ArrayAdapter keeps that
            // list as its data. Refilling it in onSuccess and calling notifyDataSetChanged
            // therefore redraws the new names.
            final ArrayList<String> finalListData = listData;
            ListView listCerts = rootView.findViewById(ViewIds.listViewCerts);
            adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, listData) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setBackgroundColor(Color.WHITE);
                    TextView text = view.findViewById(android.R.id.text1);
                    // Each row gets a white background, the typeface named by the typeface_normal
                    // string and 15sp text.
                    text.setTypeface(Statics.getTypeface(getContext(), getString(StringIds.typeface_normal)));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    return text;
                }
            };
            listCerts.setAdapter(adapter);

            listCerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the certFiles field rather than a captured copy, so after onSuccess
                    // re-scans, positions index the new list.
                    File certFile = certFiles.get(position);
                    manager.importCertificateFile(certFile.getAbsolutePath());
                }
            });
            manager.statusListener = new AuthCallback() {
                @Override
                public void onSuccess() {
                    // The import result can arrive after the fragment is detached, and isAdded
                    // guards the getActivity calls below.
                    if (isAdded()) {
                        certFiles = manager.findCertificateFiles();
                        finalListData.clear();
                        for (File file : certFiles) {
                            finalListData.add(file.getName());
                        }
                        adapter.notifyDataSetChanged();
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), StringIds.error_configurando_certificado, Toast.LENGTH_SHORT).show();
                    }
                }
            };

        }
        return rootView;
    }
}
