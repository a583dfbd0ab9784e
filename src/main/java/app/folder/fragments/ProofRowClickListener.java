/*
 * Click handler for the proof row that starts the permission check and PDF download through
 * ConfirmationFragment.saveWithPermission.
 */
package app.folder.fragments;

import android.view.View;

public class ProofRowClickListener implements View.OnClickListener {

	private final ConfirmationFragment fragment;
	
	public ProofRowClickListener(final ConfirmationFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ConfirmationFragment.saveWithPermission(this.fragment);
	}
}
