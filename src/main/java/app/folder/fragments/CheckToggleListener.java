package app.folder.fragments;

import android.view.View;

/**
 * Every click flips the holder's pinSwitch, whatever its current state.
 */
public class CheckToggleListener implements View.OnClickListener {

	private final CertificateFragment holder;
	
	public CheckToggleListener(final CertificateFragment holder) {
		super();
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		
		if (this.holder.pinSwitch.isChecked()) {
			this.holder.pinSwitch.setChecked(false);
		}
		else {
			this.holder.pinSwitch.setChecked(true);
		}
	}
}
