/*
 * Keeps the card signer's fingerprint setting in step with a toggle and swaps the explanation text
 * to match its new state.
 */
package app.folder.fragments;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.certificate.CardSigner;
import app.resources.StringIds;

public class PinCheckListener implements CompoundButton.OnCheckedChangeListener
{
	public final CardSigner     pinStore;
	public final TextView explanationView;
	
	public PinCheckListener(CertificateFragment certificateFragment, CardSigner pinStore, TextView explanationView)
	{
		this.pinStore = pinStore;
		this.explanationView = explanationView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The signer is updated before the text, so the message shown always describes the setting
		// just stored.
		pinStore.setFingerprintEnabled(isChecked);
		
		if (isChecked)
		{
			explanationView.setText(StringIds.ask_pin_explanation_setted);
		}
		else
		{
			explanationView.setText(StringIds.ask_pin_explanation);
		}
	}
}
