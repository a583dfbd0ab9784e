/*
 * Click handler for the checkable label in the camera notice: it toggles the label and saves its
 * checked state under no_recordar_imagen, which the picker reads to skip the notice later.
 */
package app.legal.dialog;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.valnomex.esigna.mobile.sede.helpers.Statics;

public class RememberChoiceListener implements View.OnClickListener {

	public final DocumentPickerDialog dialog;

	public RememberChoiceListener(DocumentPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Does nothing once the picker is detached, since its activity is needed for the
		// preferences.
		if (!dialog.isAdded()) {
			return;
		}

		CheckedTextView checkedTextView = (AppCompatCheckedTextView) v;
		checkedTextView.toggle();

		if (checkedTextView.isChecked()) {
			Statics.getPrefsEditor(dialog.getActivity()).putBoolean("no_recordar_imagen", true).apply();
		}
		else {
			Statics.getPrefsEditor(dialog.getActivity()).putBoolean("no_recordar_imagen", false).apply();
		}
	}
}
