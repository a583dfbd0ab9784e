/*
 * Holds one CertificateFragment and on each click reads its pinSwitch state and writes back the
 * opposite value, so any view this is attached to drives that switch.
 */
package app.folder.fragments;

import android.view.View;

/**
 * Every click flips the fragment's pinSwitch, whatever its current state.
 */
public class CheckToggleListener implements View.OnClickListener {

	private final CertificateFragment fragment;
	
	public CheckToggleListener(final CertificateFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		
		if (this.fragment.pinSwitch.isChecked()) {
			this.fragment.pinSwitch.setChecked(false);
		}
		else {
			this.fragment.pinSwitch.setChecked(true);
		}
	}
}
