/*
 * Lists the user's server-side documents and lets the user download, delete and upload them.
 * onCreateView loads the list with the stored token and user id; ListCallback fills the shared
 * documents field and showDocuments binds it to a DocumentoAdapter with click and long-click
 * handlers. Downloads check storage permissions first and park the tapped row in pendingPosition
 * until onRequestPermissionsResult grants them. Uploads arrive through onDocumentReady from the
 * document picker and go through sendUpload and UploadCallback. Load, upload and delete all answer
 * a 401 by fetching a new access token with the stored password and repeating the call. All
 * callbacks check isAdded before touching views, so replies after detach are dropped.
 */
package app.folder.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import app.R;
import app.download.AccessTokenRequester;
import app.download.FileDownloader;
import ui.adapters.DocumentoAdapter;
import app.legal.dialog.DocumentPickerDialog.PickDocumentListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.callback.ResultListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class DocumentsFragment extends Fragment implements PickDocumentListener {

	/**
	 * Kept so the server callbacks can find the list, loading and empty-state views after
	 * onCreateView has returned.
	 */
	public View rootView;

	/**
	 * The adapter is built over this same list instance, so later add and remove calls only need
	 * notifyDataSetChanged to show up.
	 */
	public List<Documento> documents;
	public DocumentoAdapter adapter;

	/**
	 * Replaced on every showProgress call; dismissProgress only closes the most recent dialog.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Set by onError for code -2, and dismissed when a new upload starts or another picker error
	 * arrives.
	 */
	public Snackbar snackbar;

	/**
	 * -1 means no download is waiting; otherwise it holds the list index tapped while storage
	 * permissions were being requested.
	 */
	public int pendingPosition = -1;
	/**
	 * Filled in onCreate with the two external storage permissions checked before every download.
	 */
	public String[] permissions;

	public DocumentsFragment() {
		super();
	}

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

        rootView = inflater.inflate(R.layout.fragment_lista, container, false);

        // The first load uses whatever access token and user id are stored; an expired token is
        // renewed by ListCallback.
        if (isAdded()) {
            String accessToken = AppUtils.getAccessToken(getActivity());
            int id = AppUtils.getUserId(getActivity());
            loadDocuments(accessToken, id);
        }

        return rootView;
    }
	
	@Override
	public void onStop() {
		super.onStop();

		// Closes the progress dialog when the fragment stops, so it is not left on screen while
		// the fragment is not visible.
		dismissProgress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Same handling as in ConfirmationFragment: request code 10051 with RESULT_OK cancels the
		// download notification.
		if (requestCode == 10051 && resultCode == android.app.Activity.RESULT_OK) {
			NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(R.string.download_file_bg);
		}
	}

	public final void loadDocuments(String accessToken, int id) {

		// On no network or no stored user, a toast is shown and the server is not called.
		if (!this.checkPreconditions()) {
            return;
        }
		
		//Call to server
		AppUtils.getAuthRestService(getActivity()).listDocumentos(accessToken, id, new ListCallback(this, id));
	}

	//Callback loadDocuments: Called when documents loaded
	private class ListCallback implements Callback {

		/**
		 * Holds the fragment and user id so a token retry can call loadDocuments again with the
		 * same user.
		 */
		private final DocumentsFragment fragment;
		private final int userId;

		public ListCallback(final DocumentsFragment fragment, int userId) {
			this.fragment = fragment;
			this.userId = userId;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void success(Object objects, Response response) {

			// The server reply is cast without a type check; a null body takes the empty-state
			// branch below.
			final List<Documento> documents = (List<Documento>) objects;

			if (fragment.isAdded()) {

				// Assigned even when null, which is why the following check tests for null before
				// size.
				fragment.documents = documents;

				//Hide loading
				fragment.rootView.findViewById(R.id.loading).setVisibility(View.GONE);

				//Views
				final LinearLayout noResults = fragment.rootView.findViewById(R.id.no_resultados);
				final ListView list = fragment.rootView.findViewById(R.id.lista);

				//Documents
				if (fragment.documents == null || fragment.documents.size() <= 0) {

					// With no documents, the list is hidden and the empty-state icon and text are
					// filled in instead of building an adapter.
					list.setVisibility(View.GONE);
					noResults.setVisibility(View.VISIBLE);

					((TextView) fragment.rootView.findViewById(R.id.icono_no_resultados)).setText(R.string.icon_doc);
					((TextView) fragment.rootView.findViewById(R.id.texto_no_resultados)).setText(R.string.no_documentos);
				}
				else {
					// Only a non-empty list reaches showDocuments here; an upload can also reach
					// it with a new list.
					fragment.showDocuments();
				}
			}
		}

		@Override
		public void failure(RetrofitError error) {

			if (fragment.isAdded()) {

				// A 401 starts a token refresh; any other error hides the loading view and shows a
				// load error toast.
				if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
					//Request a new access token and retry
					FragmentActivity activity = this.fragment.getActivity();
					// The retry listener keeps this callback so the reload can reuse its fragment
					// and user id.
					LoginRetryCallback listener = new LoginRetryCallback(this);
					String password = AppUtils.getStoredPassword(activity);
					new AccessTokenRequester(password, activity, listener);
				}
				else {
					//Hide loading
					fragment.rootView.findViewById(R.id.loading).setVisibility(View.GONE);

					Toast.makeText(fragment.getActivity(), R.string.error_cargando_archivos, Toast.LENGTH_SHORT).show();

					if (error != null) {
						Log.getStackTraceString(error);
					}
				}
			}
		}

		//Actions after login retry
		private class LoginRetryCallback implements ResultListener {

			private final ListCallback callback;

			public LoginRetryCallback(final ListCallback callback) {
				super();
				this.callback = callback;
			}

			@Override
			public void onMessage(String result) {
				// The result is the new access token; loadDocuments runs its preconditions again
				// before calling the server.
				this.callback.fragment.loadDocuments(result, this.callback.userId);
			}

			@Override
			public void onCode(int errorCode) {
				//Error
				if (this.callback.fragment.isAdded()) {
					this.callback.fragment.rootView.findViewById(R.id.loading).setVisibility(View.GONE);

					// An error code of 401 from the token request is reported as bad login data;
					// any other code is reported as a server connection error.
					if (errorCode == 401) {
						Toast.makeText(this.callback.fragment.getActivity(), R.string.error_login_incorrecto, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(this.callback.fragment.getActivity(), R.string.error_conexion_servidor, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Show document list
	 */
	public final void showDocuments() {

		//Views
		LinearLayout noResults = this.rootView.findViewById(R.id.no_resultados);
		ListView list = this.rootView.findViewById(R.id.lista);

		//Documents
		noResults.setVisibility(View.GONE);
		// Shows the list and hides the empty state, because an upload can call this after the
		// empty state was shown.
		list.setVisibility(View.VISIBLE);

		//Adapter
		this.adapter = new DocumentoAdapter(getActivity(), R.layout.row_descarga, this.documents, this);
		// A new adapter is made on each call over the current documents list.
		list.setAdapter(this.adapter);

		//Listener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long i) {

				if (isAdded()) {
					// Example: with both permissions held, the tapped row downloads at once;
					// otherwise the index is saved and request code 1 is sent.
					String[] ungranted = AppHelper.filterUngrantedPermissions(getActivity(), permissions);
					if (ungranted.length == 0) {
						downloadDocument(documents.get(position));
					}
					else {
						//Permissions
						pendingPosition = position;
						ActivityCompat.requestPermissions(getActivity(), ungranted, 1);
					}
				}
			}
		});
		
		// Returns true so the long press is consumed and does not also fire the item click.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (isAdded()) {
					showPopupMenu(view, position);
					return true;
				}
				else {
					return false;
				}
			}
		});
	}

	public void showPopupMenu(View v, final int position) {

		// Guards the menu so nothing is inflated or shown against a detached fragment.
		if (isAdded()) {
			
			//Popup menu
			PopupMenu popup = new PopupMenu(this.getActivity(), v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_menu, popup.getMenu());

			//Show icons on popupmenu
			try {
				// Finds the PopupMenu's private field "mPopup" by reflection and calls
				// setForceShowIcon(true) on the object it holds. Any exception is swallowed, and
				// the menu is then shown without icons.
				for (Field field : popup.getClass().getDeclaredFields()) {
					if ("mPopup".equals(field.getName())) {
						field.setAccessible(true);
						Object menuPopupHelper = field.get(popup);
						Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
						Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
						setForceIcons.invoke(menuPopupHelper, true);
						break;
					}
				}
			}
			catch (Exception exception) { }

			//Listener
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					switch (item.getItemId()) {

						case R.id.popup_delete: //Delete
							
							Documento documento = documents.get(position);
							String ext = AppUtils.getExtensionFromMime(documento.getMimeType(), ".jpg");
							String filename = documento.getName().replace("@", "-");
							if (!documento.getName().endsWith(ext)) {
								filename += ext;
							}
							// Deletes with the stored access token; DeleteCallback renews it on a
							// 401.
							deleteDocument(DocumentsFragment.this, AppUtils.getAccessToken(getActivity()), documento.getId(), filename, documento);
							return true;

						case R.id.popup_download: //Open internal
							
							// Same permission flow as a plain row tap, including the
							// pendingPosition hand-off.
							if (isAdded()) {
								
								String[] ungranted = AppHelper.filterUngrantedPermissions(getActivity(), permissions);
								if (ungranted.length == 0) {
									downloadDocument(documents.get(position));
								}
								else {
									//Permissions
									pendingPosition = position;
									ActivityCompat.requestPermissions(getActivity(), ungranted, 1);
								}
							}
							// The item counts as handled even when the fragment was detached and
							// nothing happened.
							return true;

						default:
							// Unknown menu items are left to other handlers.
							return false;
					}
				}
			});

			//Show popup
			popup.show();
		}
	}
	
	//Delete document from server
	public static void deleteDocument(DocumentsFragment fragment, String accessToken, String documentId, String filename, Documento document) {

		//Call to server
		AppUtils.getRestService(fragment.getActivity()).deleteDocumento(accessToken, documentId, new DeleteCallback(fragment, filename, document, documentId));
	}
	
	/**
	 * Download document
	 * @param documento 	Document to download
	 */
	public void downloadDocument(Documento documento) {
		
		// A document without a URL shows an error toast and is never passed to the downloader.
		if (!this.hasDownloadUrl(documento)) {
			//Message
			Toast.makeText(getActivity(), R.string.error_descargando_archivo, Toast.LENGTH_SHORT).show();
			return;
		}

		//Extension (from mimetype)
		String ext = AppUtils.getExtensionFromMime(documento.getMimeType(), ".jpg");

		//Filename
		String filename = documento.getName().replace("@", "-");
		// ".jpg" is the fallback passed in for a mime type with no known extension; the extension
		// is only appended when the name does not already end with it.
		if (!documento.getName().endsWith(ext)) {
			filename += ext;
		}

		//Url
		String url = documento.getUrl();

		//Download document
		FileDownloader downloader = new FileDownloader();
		downloader.downloadWithDefaults(getActivity(), filename, documento.getMimeType(), url, false, false);
	}
	
	/**
	 * Deletes filename inside the downloads folder (where FileDownloader saved it). Returns false if
	 * the path leaves that folder, the file does not exist, or File.delete fails.
	 */
	public static boolean deleteLocalFile(DocumentsFragment fragment, String filename) {
		File dir = AppUtils.getAppFolder(fragment.getActivity(), "downloads");
		File file = new File(dir, filename);
		// Example: a name such as "../other" resolves outside the downloads folder, so nothing is
		// deleted and false is returned.
		if (!isInsideFolder(dir, file)) {
			return false;
		}
		if (file.exists()) {
			return file.delete();
		}
		else {
			return false;
		}
	}

	private static boolean isInsideFolder(File dir, File file) {
		try {
			// The separator is appended so a sibling folder whose path only starts with the same
			// text, such as "downloads2" next to "downloads", does not pass the prefix test.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e) {
			return false;
		}
	}
	
	public boolean hasDownloadUrl(Documento documento) {
		// A null document, a null URL or an empty URL all count as not downloadable.
		if (documento != null && documento.getUrl() != null && !documento.getUrl().equals("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check that the user has login and network conenction
	 * @return boolean true if the preconditions are satisfied
	 */
	public final boolean checkPreconditions() {
		//Connection
		if (!AppUtils.isNetworkAvailable(getActivity())) {
			//Message
			Toast.makeText(getActivity(), R.string.error_no_conexion, Toast.LENGTH_SHORT).show();
			// The network check runs first, so with no connection the login state is not checked
			// and only one toast appears.
			return false;
		}
		
		//User not logged
		if (!AppUtils.hasUser(getActivity())) {
			//Message
			Toast.makeText(getActivity(), R.string.error_no_logueado, Toast.LENGTH_SHORT).show();
			// Both failures show a toast, so callers only need to return.
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	public void onDocumentReady(String title, String filepath, int resultCode) {
		
		// The title and resultCode are not used; only the picked file path is uploaded.
		if (this.isAdded()) {
			// Upload file
			this.uploadFile(filepath);
		}
	}
	
	public void uploadFile(String filepath) {

		//Undo
		if (this.snackbar != null) {
			// Any permission snackbar from an earlier picker error is removed before a new upload
			// starts.
			this.snackbar.dismiss();
		}
		
		//1. Check preconditions
		if (!this.checkPreconditions()) {
            return;
        }
		// The progress dialog is shown only after preconditions pass, so a failed check never
		// leaves a dialog open.
		this.showProgress();
		
		File documentFile = new File(filepath);
		// The file part is always sent as octet-stream, while the real mime type, guessed from the
		// file path, goes in its own field.
		TypedFile file = new TypedFile("application/octet-stream", documentFile);
		TypedString mimetype = new TypedString(AppUtils.getMimeTypeFromUrl(documentFile.getAbsolutePath()));

        String accessToken = AppUtils.getAccessToken(getActivity());
		int userId = AppUtils.getUserId(getActivity());
		this.sendUpload(accessToken, mimetype, file, userId);
	}

	public final void sendUpload(String accessToken, TypedString mimetype, TypedFile file, int userId) {

		// The user id is sent as a string; UploadCallback keeps every argument so a token retry
		// can resend the same request.
		AppUtils.getRestService(getActivity()).uploadDocumento(accessToken, mimetype, file, String.valueOf(userId), new UploadCallback(this, mimetype, file, userId));
	}

	//Callback uploadFile: Called when document uploaded
	@SuppressWarnings("rawtypes")
	private class UploadCallback implements Callback {

		private final DocumentsFragment fragment;

		private final TypedString mimetype;
		private final TypedFile file;
		private final int userId;

		public UploadCallback(final DocumentsFragment fragment, TypedString mimetype, TypedFile file, int userId) {
			this.fragment = fragment;
			this.mimetype = mimetype;
			this.file = file;
			this.userId = userId;
		}

		@Override
		public void success(Object objects, Response response) {

			// The server reply is cast to the newly created Documento that is added to the list.
			final Documento documento = (Documento) objects;

			// Dropped once the fragment is detached; the list reloads when the screen opens again.
			if (!this.fragment.isAdded()) {
				return;
			}

			//Add to view
			if (this.fragment.adapter != null) {
				// An existing adapter means the list is already on screen and wraps this same
				// list, so adding and notifying is enough.
				this.fragment.documents.add(documento);
				this.fragment.adapter.notifyDataSetChanged();
			}
			else {
				// No adapter means the first load was empty or failed, so a list is created when
				// missing and showDocuments builds the adapter.
				if (this.fragment.documents == null) {
					this.fragment.documents = new ArrayList<>();
				}
				this.fragment.documents.add(documento);
				this.fragment.showDocuments();
			}

			//Progress
			this.fragment.dismissProgress();

			//Message
			Toast.makeText(this.fragment.getActivity(), R.string.subido_correctamente, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void failure(RetrofitError error) {

			if (this.fragment.isAdded()) {

				// A 401 keeps the progress dialog open while a new token is fetched and the upload
				// is sent again.
				if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
					//Request a new access token and retry
					FragmentActivity activity = this.fragment.getActivity();
					UploadLoginRetryCallback listener = new UploadLoginRetryCallback(this);
					String password = AppUtils.getStoredPassword(activity);
					new AccessTokenRequester(password, activity, listener);
				}
				else {

					// Any other failure ends the upload, closes the dialog and shows an upload
					// error.
					this.fragment.dismissProgress();

					//Message
					Toast.makeText(this.fragment.getActivity(), R.string.error_subiendo_documento, Toast.LENGTH_SHORT).show();

					if (error != null) {
						Log.getStackTraceString(error);
					}
				}
			}
		}

		private class UploadLoginRetryCallback implements ResultListener {

			private final UploadCallback callback;

			public UploadLoginRetryCallback(UploadCallback callback) {
				super();
				this.callback = callback;
			}

			@Override
			public void onMessage(String result) {
				// Resends the same file, mime type and user id with the new token; the progress
				// dialog from the first attempt is still showing.
				sendUpload(result, this.callback.mimetype, this.callback.file, this.callback.userId);
			}

			@Override
			public void onCode(int errorCode) {
				//Error
				if (this.callback.fragment.isAdded()) {
					// If the token request fails, the dialog is closed here because no upload
					// retry will do it.
					this.callback.fragment.dismissProgress();
					Toast.makeText(this.callback.fragment.getActivity(), R.string.error_conexion_servidor, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public void showProgress() {
		if (this.isAdded()) {
			// The dialog cannot be cancelled by the user, so only dismissProgress closes it.
			this.progressDialog = new ProgressDialog(getActivity());
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setMessage(getString(R.string.cargando));
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}
	
	public void dismissProgress() {
		// Skips the call when no dialog was ever made, when it is already closed, or when the
		// fragment is detached.
		if (this.isAdded() && this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
	
	@Override
	public void onError(int error, int resultCode) {
		
		if (this.isAdded()) {
			
			//Undo
			if (this.snackbar != null) {
				this.snackbar.dismiss();
			}
			
			//Dismiss progress dialog
			this.dismissProgress();
			
			// Codes come from the document picker; -2 shows an indefinite snackbar whose OK button
			// opens the app settings, while -1 only shows a short toast. Codes not listed are
			// ignored.
			switch (error) {
			
			case -6: //No camera
				
				//Show user message
				Toast.makeText(getActivity(), R.string.error_abrir_camara, Toast.LENGTH_SHORT).show();
				break;
				
			case -5: //No filepath
				
				//Show user message
				Toast.makeText(getActivity(), R.string.error_recuperar_archivo, Toast.LENGTH_SHORT).show();
				break;
				
			case -4: //Bigger than maximum size
				
				//Show user message
				Toast.makeText(getActivity(), String.format(getString(R.string.supera_tamanyo_maximo), getString(R.string.username_pattern)), Toast.LENGTH_SHORT).show();
				break;
				
			case -3: //Not allowed extension document
				
				//Show user message
				Toast.makeText(getActivity(), R.string.extension_no_valida, Toast.LENGTH_SHORT).show();
				break;
				
			case -2: //Permission denied
				
				//Show user message
				PermissionSettingsClickListener onClick = new PermissionSettingsClickListener(this);
				// The snackbar is anchored to the view with id scroll inside this fragment's
				// layout.
				this.snackbar = Snackbar.make(this.rootView.findViewById(R.id.scroll), R.string.enable_permissions, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, onClick);
				this.snackbar.show();
				break;
			
			case -1: //Permission denied
				
				//Show user message
				Toast.makeText(getActivity(), R.string.enable_permissions, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, String[] givenPermissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, givenPermissions, grantResults);
		
		// The same re-check as in ConfirmationFragment: the current grant state of
		// givenPermissions decides, not grantResults.
		String[] ungranted = AppHelper.filterUngrantedPermissions(getActivity(), givenPermissions);
		if (ungranted.length == 0) {
			
			//Permission granted
			if (requestCode == 1) {
				// A waiting row is downloaded and pendingPosition reset to -1; the early return
				// skips the "permissions ok" toast.
				if (this.pendingPosition >= 0) {
					this.downloadDocument(this.documents.get(this.pendingPosition));
					this.pendingPosition = -1;
					return;
				}
			}
			
			// Reached when permissions are granted but no row was waiting, or for other request
			// codes.
			Toast.makeText(getActivity(), R.string.ok_permissions, Toast.LENGTH_SHORT).show();
		}
		else {

			if (AppHelper.shouldShowAnyRationale(getActivity(), givenPermissions)) {
				//Show user message
				Toast.makeText(getActivity(), R.string.enable_permissions, Toast.LENGTH_SHORT).show();
			}
			else {
				// With no rationale to show, the user is sent to the app settings screen to grant
				// the permissions.
				AppHelper.openAppSettings(getActivity());
			}
		}
	}
}
