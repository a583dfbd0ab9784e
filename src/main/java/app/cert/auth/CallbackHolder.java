/*
 * Holds a DnieManager and the SignCallback to notify, typed as the PIN dialog's listener but
 * adding no behaviour.
 */
package app.cert.auth;

import dnie.callbacks.SignCallback;

public class CallbackHolder implements DnieManager.PinDialogFragment.PinListener {

	public final DnieManager manager;
	public final SignCallback callback;

	public CallbackHolder(DnieManager manager, SignCallback listener) {
		this.manager = manager;
		this.callback = listener;
	}

}
