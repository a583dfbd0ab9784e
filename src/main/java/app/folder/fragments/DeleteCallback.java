/*
 * Handles the server's answer to a document delete started by DocumentsFragment.deleteDocument. On
 * success it removes the local copy, drops the Documento from the fragment's list and refreshes
 * the adapter. On a 401 it asks AccessTokenRequester for a new token with the stored password and,
 * once one arrives, repeats the delete with the same id, file name and document. Every other
 * failure dismisses the progress dialog and shows an error toast. No work is done once the
 * fragment is detached.
 */
package app.folder.fragments;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valnomex.esigna.mobile.sede.model.objects.Documento;

import app.R;
import app.download.AccessTokenRequester;
import app.util.callback.ResultListener;
import app.util.AppUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("rawtypes")
public class DeleteCallback implements Callback {

	private final DocumentsFragment fragment;

	private final String filename;
	private final Documento document;
	private final String documentId;

	public DeleteCallback(final DocumentsFragment fragment, String filename, Documento document, String documentId) {
		this.fragment = fragment;
		this.filename = filename;
		this.document = document;
		this.documentId = documentId;
	}

	/**
	 * Order matters: the file name passed in is the one built when the delete was requested, and
	 * the document removed is the same instance held in the fragment's list, so remove(document)
	 * finds it by identity or equals.
	 */
	@Override
	public void success(Object objects, Response response) {
		//Remove document
		if (this.fragment.isAdded()) {

			//Remove document from file system if exists
			DocumentsFragment.deleteLocalFile(fragment, filename);

			//Remove from view
			this.fragment.documents.remove(document);
			// The adapter wraps the same list that was just changed, so only a notification is
			// needed for the row to disappear.
			this.fragment.adapter.notifyDataSetChanged();

			//Dismiss dialog
			this.fragment.dismissProgress();

			//Message
			Toast.makeText(this.fragment.getActivity(), R.string.eliminado_correctamente, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void failure(RetrofitError error) {

		if (this.fragment.isAdded()) {

			// A 401 response is treated as an expired token; other statuses and network errors
			// without a response fall to the else branch.
			if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 401) {
				FragmentActivity activity = this.fragment.getActivity();
				ResultListener listener = new ResultListener() {
					@Override
					public void onMessage(String message) {
						// The message delivered here is used as the new access token. A retry that
						// fails with 401 again comes back through this same path.
						DocumentsFragment.deleteDocument(fragment, message, documentId, filename, document);
					}

					@Override
					public void onCode(int code) {
						//Error
						if (fragment.isAdded()) {
							Toast.makeText(fragment.getActivity(), R.string.error_conexion_servidor, Toast.LENGTH_SHORT).show();
						}
					}
				};
				// The token is requested again with the password kept in app storage, without
				// asking the user.
				String password = AppUtils.getStoredPassword(activity);
				new AccessTokenRequester(password, activity, listener);
			}
			else {
				//Progress
				this.fragment.dismissProgress();

				//Message
				Toast.makeText(this.fragment.getActivity(), R.string.error_eliminando_archivo, Toast.LENGTH_SHORT).show();

				// The stack trace string is built but not stored or logged anywhere.
				if (error != null) {
					Log.getStackTraceString(error);
				}
			}
		}
	}
}
