/*
 * Click handler that opens the app's system settings screen from the activity of the
 * DocumentsFragment it holds, used for the permission snackbar action.
 */
package app.folder.fragments;

import android.view.View;

import app.util.AppHelper;

public class PermissionSettingsClickListener implements View.OnClickListener {

	private final DocumentsFragment fragment;

	public PermissionSettingsClickListener(final DocumentsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		AppHelper.openAppSettings(this.fragment.getActivity());
	}
}
