/*
 * Shows a confirmation screen for the Borrador passed in the fragment arguments under "borrador"
 * and lets the user download its proof PDF. onCreateView reads the argument, builds the local file
 * name from the draft id and shows the title of the matching Tramite. It then wires the row to
 * ProofRowClickListener. A row click goes to saveWithPermission, which either calls downloadPdf at
 * once or asks for the storage permissions with request code 1. onRequestPermissionsResult answers
 * that request by checking the permissions again and then downloading. The borrador and filename
 * fields set in onCreateView are what downloadPdf later reads, so the download only works after
 * the view has been created with a draft.
 */
package app.folder.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.Tramite;

import app.R;
import app.download.FileDownloader;
import app.util.AppHelper;
import app.util.callback.Marker;

public class ConfirmationFragment extends Fragment {
	
	public View rootView;
	
	public Borrador borrador;
	
	public String filename;
	
	/**
	 * Passed as the last argument of FileDownloader.download; it stays true unless other code
	 * changes it before the row is clicked.
	 */
	public boolean openAfterDownload = true;
	
	/**
	 * Filled in onCreate and read by saveWithPermission, so it is never null by the time the row
	 * can be clicked.
	 */
	public String[] permissions;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Permissions
        this.permissions = new String[] {
        	Manifest.permission.READ_EXTERNAL_STORAGE,
        	Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
        rootView = inflater.inflate(R.layout.fragment_confirmacion, container, false);
        // The view is always returned, but arguments are only read and views only bound while the
        // fragment is attached.
        if (this.isAdded()) {
        	
        	//Collect parameters
            this.borrador = (Borrador) this.getArguments().getSerializable("borrador");
            // Without a draft, filename stays null and the row gets no click listener, so no
            // download can start from this screen.
            if (this.borrador != null) {
            	
            	// Example: a draft whose id is 42 is saved as "42.pdf".
            	this.filename = this.borrador.getId() + ".pdf";
            	
            	//Tramite
                String title = "-";
        		// The title shown stays "-" when no Tramite matches the draft's Tramite id or when
        		// its title is null or empty.
        		Tramite tramite = AppHelper.findTramiteById(getActivity(), this.borrador.getIdTmt());
        		if (tramite != null) {
        			String auxTitle = tramite.getTitle();
        			if (auxTitle != null && !auxTitle.equals("")) {
        				title = auxTitle;
        			}
        		}
        		
        		//Views
                ((TextView) rootView.findViewById(R.id.titulo)).setText(title);
                
                rootView.findViewById(R.id.row).setOnClickListener(new ProofRowClickListener(this));
            }
        }
        
        return rootView;
    }
    
    /**
     * Static so the row listener can call it with only the fragment; request code 1 must match the
     * check in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
	public static void saveWithPermission(final ConfirmationFragment fragment) {
    	String[] ungranted = AppHelper.filterUngrantedPermissions(fragment.getActivity(), fragment.permissions);
		if (ungranted.length == 0) {
			// An empty ungranted array means both storage permissions are held, so no prompt is
			// needed.
			fragment.downloadPdf();
		}
		else {
			//Permissions
			ActivityCompat.requestPermissions(fragment.getActivity(), ungranted, 1);
		}
    }
    
    /**
     * Relies on borrador and filename set in onCreateView; an empty anonymous Marker is handed to
     * the downloader.
     */
    public final void downloadPdf() {

		FragmentActivity activity = this.getActivity();

		//Download the proof, optionally opening it afterwards
		new FileDownloader(new Marker() {}).download(activity, this.filename, "application/pdf", this.borrador.getUrlProof(),
				this.borrador.isAnonymous(), false, this.openAfterDownload);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only a result for request code 10051 that ends with RESULT_OK clears the notification
    	// whose id is the download_file_bg resource value.
    	if (requestCode == 10051 && resultCode == Activity.RESULT_OK) {
    		NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(R.string.download_file_bg);
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] givenPermissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, givenPermissions, grantResults);
		
		// Re-checks givenPermissions against the current grant state instead of reading
		// grantResults.
		String[] ungranted = AppHelper.filterUngrantedPermissions(getActivity(), givenPermissions);
		if (ungranted.length == 0) {
			
			//Permission granted
			if (requestCode == 1) {
				// Other request codes with all permissions granted do nothing here.
				this.downloadPdf();
			}
		}
		else {

			// A toast is shown when Android says a rationale should be shown; otherwise the app
			// settings screen is opened so the user can grant the permissions there.
			if (AppHelper.shouldShowAnyRationale(getActivity(), givenPermissions)) {
				//Show user message
				Toast.makeText(getActivity(), R.string.enable_permissions, Toast.LENGTH_SHORT).show();
			}
			else {
				AppHelper.openAppSettings(getActivity());
			}
		}
	}
}
