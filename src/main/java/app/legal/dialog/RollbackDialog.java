/*
 * Asks the user, when leaving a draft, whether to go back and save it or abandon it.
 * onCreateDialog picks labels from the draft's origin and the back flag. Both buttons call
 * clearDrafts to drop the draft's document and extra-data preferences. Abandoning also resets the
 * started-draft flag and finishes the host, which must implement ResponseHandler.
 */
package app.legal.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources.StringIds;
import app.download.SaveBorradorDialog;
import app.util.callback.ResponseHandler;

import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.CondicionDocumento;
import com.valnomex.esigna.mobile.sede.model.objects.Documento;

/**
 * Diálogo usado para solicitar al usuario si desea guardar los datos para continuar luego o eliminarlos.
 */
public class RollbackDialog extends DialogFragment {

	public ResponseHandler callback;
	public Borrador draft;
	/**
	 * Copied from the arguments in onCreateDialog; decides whether the positive button clears and
	 * offers saving or just closes.
	 */
	public boolean backAllowed;

	public RollbackDialog() {
	}

	/**
	 * The draft must be Serializable to travel in the arguments; backAllowed is stored as true
	 * here.
	 */
	public static RollbackDialog newInstance(Borrador draft) {
		RollbackDialog frag = new RollbackDialog();

		Bundle bundle = new Bundle();
		bundle.putSerializable("borrador", draft);
		bundle.putBoolean("backAllowed", true);

		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			callback = (ResponseHandler) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CallbackTratarIntent");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		draft = (Borrador) getArguments().getSerializable("borrador");
		backAllowed = getArguments().getBoolean("backAllowed", true);
		int abandonLabel = StringIds.btn_rollback_menu; // botón de abandonar
		int message = StringIds.msg_rollback_menu; // mensaje
		int backLabel = StringIds.back_atras;  // botón de volver
		// Origin 1 and 2 get their own abandon label and message; any other origin keeps the
		// generic menu ones.
		if (draft != null) {
			switch (draft.getOrigen()) {
				case 1: //Si es del menu de tramites
					abandonLabel = StringIds.btn_rollback_tramites;
					message = StringIds.msg_rollback_tramites;
					break;
				case 2: //Si es de la carpeta
					abandonLabel = StringIds.btn_rollback_carpeta;
					message = StringIds.msg_rollback_carpeta;
					break;
				default:
					break;
			}

			//Si no se permite retroceder
			if (!backAllowed) {
				backLabel = android.R.string.cancel;
				message = StringIds.msg_rollback_no_back;
			}
		} else { //Borrador es null
			// With no draft the positive button still runs, but clearDrafts does nothing and no
			// save dialog opens, so it only closes.
			abandonLabel = StringIds.btn_rollback_menu;
			backLabel = android.R.string.cancel;
			message = StringIds.msg_rollback_no_back;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(StringIds.title_rollback);
		builder.setMessage(message);

		builder.setPositiveButton(backLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// En caso de permitir retroceder
				if (backAllowed) {
					// Preferences are cleared before the save dialog opens; the draft object
					// itself is still handed to it.
					clearDrafts();

					// Se muestra el diálogo para guardar el borrador
					if (isAdded() && draft != null)
						new SaveBorradorDialog(getActivity(), getActivity(), draft, "rollback", callback);

				}
				// En caso contrario, solo se cierra el diálogo
				else {
					dialog.dismiss();
				}
			}
		});

		builder.setNegativeButton(abandonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Se reinicia la marca del borrador iniciado
				if (draft != null) {
					// Anonymous drafts track the started draft by a string key, cleared to null;
					// others by an int key, reset to -1.
					if (draft.isAnonymous())
						Statics.getPrefsEditor(getActivity()).putString("borrador_anonimo_iniciado", null).apply();
					else
						Statics.getPrefsEditor(getActivity()).putInt("borrador_iniciado", -1).apply();
				}

				clearDrafts();

				dialog.dismiss();
				// Abandoning closes the host activity as well as the dialog.
				getActivity().finish();
			}
		});

		builder.setCancelable(true);

		return builder.create();
	}

	/**
	 * Only acts while attached, as every step needs getActivity() for the preferences editor.
	 */
	public void clearDrafts() {
		if (isAdded()) {
			if (draft != null) {
				// Se eliminan las preferencias de los documentos del borrador
				if (draft.getDocs() != null && draft.getDocs().size() > 0) {
					for (Documento doc : draft.getDocs()) {
						Statics.getPrefsEditor(getActivity()).remove(doc.getUrl());
					}
				}
				if (draft.getCondDoc() != null && draft.getCondDoc().size() > 0) {
					for (CondicionDocumento cond : draft.getCondDoc()) {
						for (Documento doc : cond.getDocs()) {
							Statics.getPrefsEditor(getActivity()).remove(doc.getUrl());
						}
					}
				}
				Statics.getPrefsEditor(getActivity()).apply();


				// Se eliminan los datos adicionales del borrador
				if (draft.isAnonymous()) {
					// Extra data is keyed by the local id for anonymous drafts, by the id
					// otherwise; an id of 42 gives adicionales_42.
					Statics.getPrefsEditor(getActivity()).remove("adicionales_" + draft.getIdLoc()).apply();
				} else {
					Statics.getPrefsEditor(getActivity()).remove("adicionales_" + draft.getId()).apply();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing on stop keeps the dialog from outliving the visible activity; the state-loss
		// variant avoids failing after state is saved.
		dismissAllowingStateLoss();
	}
}
