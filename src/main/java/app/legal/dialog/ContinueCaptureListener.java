/*
 * Handles the camera notice's positive button: it dismisses the clicked alert, not the picker in
 * the field, then resumes camera capture with permission checks.
 */
package app.legal.dialog;

import android.content.DialogInterface;

public class ContinueCaptureListener implements DialogInterface.OnClickListener {

	public final DocumentPickerDialog dialog;

	public ContinueCaptureListener(DocumentPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		DocumentPickerDialog.continueCapture(this.dialog);
	}
}
