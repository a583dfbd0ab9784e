/*
 * Keeps a software signing certificate for the CardSigner flow. Certificate files are read with
 * their own password, their key entries go in through CertLoadCallback under the user's PIN, and
 * the installed list and selected id are kept as preference entries. Every step that needs the key
 * first goes through requestPin, which runs either the fingerprint flow or PinDialogFragment; the
 * dialog comes back to onPinEntered, where checkPin opens the store file and updates a
 * remaining-attempts counter. A PIN that opens the store is kept in storedPin, and signData
 * reopens the store with it, so authentication must succeed before signing.
 */
package app.cert.auth;

import app.certificate.CardSigner;
import app.certificate.CertificateInfo;
import app.certificate.IntegerRes;
import app.certificate.LayoutRes;
import app.certificate.StringRes;
import app.certificate.ViewIdRes;
import app.crypto.store.PrefsStore;
import dnie.callbacks.AuthCallback;
import dnie.callbacks.CertificateSelectionCallback;
import dnie.callbacks.ConfirmationCallback;
import dnie.callbacks.SignCallback;
import app.fingerprint.api.Logger;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.KeyAccessException;
import app.fingerprint.error.ValidationException;
import app.fingerprint.ui.FingerprintHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Software certificate signer ("cert"): the user's certificates live in a PKCS#12 file in app
 * storage protected by the PIN, the installed-certificate list in preferences. The PIN is asked
 * with PinDialogFragment or recovered with the fingerprint (FingerprintPinHandler). Results of
 * release() go to the confirmation screen with the codes of the other signers: 1100 not
 * configured, 1101 wrong PIN, 1110 cancelled.
 */
public class DnieManager implements CardSigner {
	/** Wrong PINs allowed before the store is reset. */
	public static final int MAX_PIN_ERRORS = 3;

	/**
	 * Single shared manager, set by the first getInstance call.
	 */
	public static DnieManager instance;

	public Activity activity;
	public Context context;
	public SharedPreferences preferences;
	/**
	 * One editor is reused for every write, and each change is committed or applied right after it
	 * is made.
	 */
	public SharedPreferences.Editor preferencesEditor;
	public KeyStore keyStore;
	public AuthCallback statusListener;
	public ConfirmationCallback confirmationCallback;
	public CertificateSelectionCallback canListener;
	/** Security settings are opened at most once after a fatal fingerprint error. */
	public boolean settingsShown;
	/** PIN checked in this session; signData opens the store with it. */
	public String storedPin;

	public DnieManager(Activity activity) {
		attachActivity(activity);
		// The counters, the installed list and the selected id live in this private file, separate
		// from the PrefsStore preferences that hold the fingerprint PIN.
		this.preferences = activity.getSharedPreferences("DnieLibraryAndroid", Context.MODE_PRIVATE);
		this.preferencesEditor = this.preferences.edit();
	}

	public static DnieManager getInstance(Activity activity) {
		// Only the first call uses the activity argument; later calls return the existing manager
		// unchanged, and attachActivity is what changes its activity.
		if (instance == null) {
			instance = new DnieManager(activity);
		}
		return instance;
	}

	/**
	 * Password of the keystore entries, derived from the PIN.
	 */
	public static String deriveKey(String pin) {
		try {
			// SHA-256 gives 32 bytes, which Base64 without line breaks turns into a 44-character
			// string ending in one '='. The same PIN always yields the same password.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Java platforms must provide both SHA-256 and UTF-8, so this is not expected; it is
			// rethrown unchecked so callers need no handling.
			throw new IllegalStateException(e);
		}
	}

	public static String sha1Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// A byte is formatted as unsigned, so each gives exactly two lowercase digits (-1
			// becomes "ff"), and the 20-byte digest gives 40 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public File getKeyStoreFile() {
		// The file is in the app's private files directory, under the fixed name from
		// getKeyStoreFileName.
		return new File(this.context.getFilesDir(), this.getKeyStoreFileName());
	}

	public boolean hasKeyStoreFile() {
		return this.getKeyStoreFile().exists();
	}

	public CertificateInfo getStoredCertificate() {
		return this.getSelectedCert();
	}

	/**
	 * Starts an empty store in memory, with a fresh PIN error count; saveKeyStore writes it.
	 */
	public void createKeyStore(String pin) throws GeneralSecurityException, IOException {
		this.keyStore = KeyStore.getInstance("PKCS12");
		// Loading with a null stream is what sets up an empty PKCS#12 store; a KeyStore cannot be
		// used before some load call.
		this.keyStore.load(null, pin.toCharArray());
		this.resetRemainingPinErrors();
	}

	/**
	 * Opens the store file with the PIN (an empty store while there is no file). Null when the PIN
	 * does not open it.
	 */
	public KeyStore loadKeyStore(String pin) {
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			// With no file, an empty store opens with any PIN, which is why checkPin also requires
			// the file to exist.
			if (this.hasKeyStoreFile()) {
				FileInputStream in = new FileInputStream(this.getKeyStoreFile());
				try {
					store.load(in, pin.toCharArray());
				} finally {
					// Closed in finally, so a wrong PIN, which throws from load, does not leave
					// the stream open.
					in.close();
				}
			} else {
				store.load(null, pin.toCharArray());
			}
			return store;
		} catch (GeneralSecurityException | IOException e) {
			// Any failure, a PIN that does not match the file included, ends here and is reported
			// as null.
			Logger.logError("DNIeLibrary", e);
			return null;
		}
	}

	/**
	 * Writes the store protected by the PIN. A null store creates an empty one.
	 */
	public boolean saveKeyStore(String pin, KeyStore store) {
		try {
			if (store == null) {
				// createKeyStore also resets the PIN error counter.
				this.createKeyStore(pin);
				store = this.keyStore;
			}
			FileOutputStream out = new FileOutputStream(this.getKeyStoreFile());
			try {
				store.store(out, pin.toCharArray());
			} finally {
				out.close();
			}
			// The field changes only after the file has been written.
			this.keyStore = store;
			return true;
		} catch (GeneralSecurityException | IOException e) {
			Logger.logError("DNIeLibrary", e);
			return false;
		}
	}

	/**
	 * Adds the certificate to the installed list, replacing one with the same id.
	 */
	public void addCertificate(CertificateInfo info) {
		ArrayList<CertificateInfo> certs = this.getInstalledCerts();
		if (certs == null) {
			certs = new ArrayList<CertificateInfo>();
		}
		// Walks backwards so that removing an item does not shift the ones still to be checked;
		// every entry with the id goes.
		for (int i = certs.size() - 1; i >= 0; i--) {
			if (certs.get(i).id == info.id) {
				certs.remove(i);
			}
		}
		certs.add(info);
		// commit writes synchronously, so a getInstalledCerts call right after sees the new list.
		this.preferencesEditor.putString(this.getInstalledCertsKey(), new Gson().toJson(certs)).commit();
	}

	/**
	 * Null when nothing was ever installed.
	 */
	public ArrayList<CertificateInfo> getInstalledCerts() {
		String json = this.preferences.getString(this.getInstalledCertsKey(), null);
		if (json == null) {
			return null;
		}
		// The anonymous TypeToken keeps the element type, so Gson builds CertificateInfo objects
		// rather than generic maps.
		return new Gson().fromJson(json, new TypeToken<ArrayList<CertificateInfo>>(){}.getType());
	}

	public CertificateInfo getSelectedCert() {
		ArrayList<CertificateInfo> certs = this.getInstalledCerts();
		// The contains check is needed because getInt falls back to 0, which would otherwise
		// select a certificate with id 0 when none was chosen.
		if (certs != null && this.preferences.contains(this.getSelectedCertKey())) {
			int id = this.preferences.getInt(this.getSelectedCertKey(), 0);
			for (CertificateInfo cert : certs) {
				if (cert.id == id) {
					return cert;
				}
			}
		}
		return null;
	}

	public void setSelectedCertId(int id) {
		this.preferencesEditor.putInt(this.getSelectedCertKey(), id).commit();
	}

	/**
	 * The .p12/.pfx files in the root of the external storage.
	 */
	public ArrayList<File> findCertificateFiles() {
		ArrayList<File> files = new ArrayList<File>();
		// Only the top level is scanned. listFiles returns null when the directory cannot be
		// listed, and then the list stays empty.
		File[] entries = Environment.getExternalStorageDirectory().listFiles();
		if (entries != null) {
			for (File file : entries) {
				// Lower-casing with the root locale keeps the test independent of the device
				// language, so "CERT.P12" matches.
				String name = file.getName().toLowerCase(Locale.ROOT);
				if (file.isFile() && (name.endsWith(".p12") || name.endsWith(".pfx"))) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * Keeps the PIN that opened the store for the rest of the session.
	 */
	public void updateSessionInfo(String pin) {
		this.storedPin = pin;
	}

	/**
	 * Installs a certificate file: asks its password, picks the key entry, then asks the PIN and
	 * hands over to CertLoadCallback, which reports to statusListener.
	 */
	public void importCertificateFile(final String path) {
		final EditText passwordText = new EditText(this.activity);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		builder.setTitle(StringRes.psswd_dialog_title);
		builder.setView(passwordText);
		builder.setPositiveButton(StringRes.psswd_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The password is read only when OK is pressed; Cancel closes the dialog without
				// any further call.
				DnieManager.this.readCertificateFile(path, passwordText.getText().toString());
			}
		});
		builder.setNegativeButton(StringRes.psswd_dialog_cancel, null);
		builder.create().show();
	}

	public void readCertificateFile(final String path, final String password) {
		final ArrayList<CertificateInfo> found = new ArrayList<CertificateInfo>();
		try {
			// Same provider as CertLoadCallback, so the aliases match when it reads the file again.
			KeyStore source = KeyStore.getInstance("PKCS12", "BC");
			FileInputStream in = new FileInputStream(path);
			try {
				source.load(in, password.toCharArray());
			} finally {
				in.close();
			}
			// Only entries that hold a private key are offered, since only those can sign;
			// certificate-only entries are skipped.
			for (String alias : Collections.list(source.aliases())) {
				if (source.isKeyEntry(alias)) {
					CertificateInfo info = new CertificateInfo((X509Certificate) source.getCertificate(alias));
					info.name = new File(path).getName();
					info.alias = alias;
					found.add(info);
				}
			}
		} catch (GeneralSecurityException | IOException e) {
			// A wrong file password fails in load and lands here, and every other read error shows
			// the same wrong_password message.
			Logger.logError("DNIeLibrary", e);
			Toast.makeText(this.activity, StringRes.wrong_password, Toast.LENGTH_SHORT).show();
			return;
		}

		// No key entry shows a message, one is installed without asking, and several are listed by
		// subject; the tapped index maps back to the same position in found.
		if (found.isEmpty()) {
			Toast.makeText(this.activity, StringRes.no_hay_certificados, Toast.LENGTH_SHORT).show();
		} else if (found.size() == 1) {
			this.installCertificate(path, password, found.get(0));
		} else {
			String[] subjects = new String[found.size()];
			for (int i = 0; i < subjects.length; i++) {
				subjects[i] = found.get(i).subject;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle(StringRes.seleccione_certificado);
			builder.setItems(subjects, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DnieManager.this.installCertificate(path, password, found.get(which));
				}
			});
			builder.create().show();
		}
	}

	public void installCertificate(String path, String password, CertificateInfo info) {
		// The fingerprint is allowed and retry is off, so on the dialog path one wrong PIN goes
		// straight to CertLoadCallback's onError.
		this.requestPin(true, false, new CertLoadCallback(this, path, new CertIdentity(info.alias, password), info));
	}

	/**
	 * Unlocks the store for signing and reports the outcome to the confirmation screen.
	 */
	public void authenticate(boolean retry) {
		// Checked before any PIN is asked, so this case costs no attempt.
		if (!this.hasKeyStoreFile() || this.getSelectedCert() == null) {
			this.confirmationCallback.handleSignResult(Boolean.FALSE, "1100");
			return;
		}
		this.requestPin(true, retry, new SignCallback() {
			@Override
			public void onPinAccepted(String pin) {
				// On the dialog path onPinEntered has already put the PIN in storedPin, which
				// signData needs later.
				DnieManager.this.confirmationCallback.handleSignResult(Boolean.TRUE, "");
			}

			@Override
			public void onCanceled() {
				DnieManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "1110");
			}

			@Override
			public void onError() {
				DnieManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "1101");
			}
		});
	}

	/**
	 * Gets the PIN from the fingerprint when that is enabled and asked for, otherwise from the PIN
	 * dialog. The callback gets onPinAccepted(pin) for a valid PIN, onError() for a wrong one and
	 * onCanceled() on cancel. With retry, a wrong PIN asks again while attempts are left.
	 */
	public void requestPin(boolean useFingerprint, boolean retry, SignCallback callback) {
		// The fingerprint path depends on the stored preference flag, and retry is not passed to
		// it.
		if (useFingerprint && this.hasFingerprint()) {
			new FingerprintHelper(this.activity, new FingerprintPinHandler(this, callback, true, true));
		} else {
			PinDialogFragment dialog = new PinDialogFragment();
			dialog.listener = new CallbackHolder(this, callback);
			dialog.retry = retry;
			// Not cancelable, so back presses and outside taps cannot close it; only its two
			// buttons end it, and each calls through.
			dialog.setCancelable(false);
			// Shown with the activity's platform fragment manager, because PinDialogFragment
			// extends the platform DialogFragment.
			dialog.show(this.activity.getFragmentManager(), "pinDialog");
		}
	}

	public void onPinEntered(String pin, boolean retry, SignCallback callback) {
		// checkPin also updates the attempt counter, so every call here counts one attempt.
		if (this.checkPin(pin)) {
			this.storedPin = pin;
			callback.onPinAccepted(pin);
		} else if (retry && this.hasKeyStoreFile()) {
			this.requestPin(false, true, callback);
		} else {
			callback.onError();
		}
	}

	public boolean checkPin(String pin) {
		// A missing file counts as a wrong PIN and still costs an attempt.
		boolean valid = this.getKeyStoreFile().exists() && this.loadKeyStore(pin) != null;
		if (valid) {
			this.resetRemainingPinErrors();
		} else {
			this.discountPinError();
		}
		return valid;
	}

	public void resetRemainingPinErrors() {
		// maxPinErrors is only read and removed in this class, so MAX_PIN_ERRORS is the limit
		// unless something else wrote it.
		int max = this.preferences.getInt(this.getMaxPinErrorsKey(), MAX_PIN_ERRORS);
		// apply writes in the background, but the in-memory preferences already return the new
		// value to the next getInt.
		this.preferencesEditor.putInt(this.getRemainingPinErrorsKey(), max).apply();
	}

	/**
	 * Counts a wrong PIN and tells how many attempts are left. The last one resets the store, and
	 * the certificates must be installed again.
	 */
	public void discountPinError() {
		int max = this.preferences.getInt(this.getMaxPinErrorsKey(), MAX_PIN_ERRORS);
		// A missing counter starts from max, so with 3 the first error leaves 2.
		int remaining = this.preferences.getInt(this.getRemainingPinErrorsKey(), max) - 1;
		this.preferencesEditor.putInt(this.getRemainingPinErrorsKey(), remaining).apply();

		// Trace with 3 allowed: 2 shows two_attempts, 1 shows last_attempt, and 0 shows wrong_pin
		// and deletes everything. The messages depend on the count left, not on the maximum.
		if (remaining == 2) {
			Toast.makeText(this.activity, StringRes.two_attempts, Toast.LENGTH_SHORT).show();
		} else if (remaining == 1) {
			Toast.makeText(this.activity, StringRes.last_attempt, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.activity, StringRes.wrong_pin, Toast.LENGTH_SHORT).show();
			if (remaining <= 0) {
				this.deleteConfiguration();
			}
		}
	}

	public void rejectOperation(String reason) {
		this.confirmationCallback.handleSignResult(Boolean.FALSE, reason);
	}

	/**
	 * Removes the store file, the installed list, the counters and the fingerprint PIN.
	 */
	public void deleteConfiguration() {
		// The remaining-errors counter is removed along with the file, so the next store starts
		// again from the maximum.
		this.getKeyStoreFile().delete();
		this.keyStore = null;
		this.storedPin = null;
		this.preferencesEditor.remove(this.getInstalledCertsKey()).remove(this.getSelectedCertKey())
				.remove(this.getRemainingPinErrorsKey()).remove(this.getMaxPinErrorsKey())
				.remove(this.getFingerprintPreferenceKey()).apply();
		// The fingerprint PIN lives in PrefsStore's preferences, not in this manager's file, so it
		// needs its own edit.
		PrefsStore.getInstance(this.activity).prefs.preferences.edit().remove(this.getFingerprintPinKey()).apply();
	}

	/**
	 * The preference keys and the file name are fixed strings; data already saved stays under the
	 * old name if one changes.
	 */
	public String getRemainingPinErrorsKey() {
		return "remainingPinErrors";
	}

	public String getSelectedCertKey() {
		return "selectedCert";
	}

	public String getFingerprintPinKey() {
		return "fpPin";
	}

	public String getFingerprintPreferenceKey() {
		return "fingerprint";
	}

	public String getInstalledCertsKey() {
		return "installedCerts";
	}

	public String getKeyStoreFileName() {
		return "cert.p12";
	}

	public String getMaxPinErrorsKey() {
		return "maxPinErrors";
	}

	@Override
	public CertificateInfo getCardSession() {
		return this.getSelectedCert();
	}

	@Override
	public void setCanListener(CertificateSelectionCallback canRequestListener) {
		this.canListener = canRequestListener;
	}

	@Override
	public void setStateListener(ConfirmationCallback stateListener) {
		this.confirmationCallback = stateListener;
	}

	@Override
	public void release() {
		// Single-attempt authentication, because retry is off: a wrong PIN gives 1101 at once.
		this.authenticate(false);
	}

	/**
	 * Signs with the selected certificate's key, opening the store with the session PIN.
	 */
	@Override
	public byte[] signData(byte[] contents, String algorithm) throws FingerprintException, ValidationException, KeyAccessException {
		CertificateInfo selected = this.getSelectedCert();
		// Needs a PIN from an earlier authentication in this session. Without one, or when the
		// store no longer opens with it, a KeyAccessException is thrown.
		KeyStore store = this.storedPin != null ? this.loadKeyStore(this.storedPin) : null;
		if (selected == null || store == null) {
			throw new KeyAccessException();
		}
		try {
			// The store opens with the PIN itself, while the key entry is read with deriveKey of
			// the PIN as its password; if that does not match, the resulting exception becomes a
			// ValidationException.
			PrivateKey key = (PrivateKey) store.getKey(selected.alias, deriveKey(this.storedPin).toCharArray());
			// The algorithm name goes straight to Signature.getInstance, for example
			// "SHA256withRSA", and an unknown name throws a GeneralSecurityException.
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(key);
			signature.update(contents);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			Logger.logError("DNIeLibrary", e);
			throw new ValidationException("Error firmando datos: " + e);
		}
	}

	@Override
	public X509Certificate getCertificate() {
		CertificateInfo selected = this.getSelectedCert();
		try {
			// The certificate is rebuilt from the stored X509 field, so this needs neither the
			// store nor a PIN.
			return selected != null ? CertificateInfo.decodeCertificate(selected.X509) : null;
		} catch (CertificateException e) {
			Logger.logError("DNIeLibrary", e);
			return null;
		}
	}

	@Override
	public void initialize() throws FingerprintException {
		// Nothing to prepare: the store is created when the software certificate is configured.
	}

	@Override
	public void attachActivity(Activity activity) {
		this.activity = activity;
		// The activity serves both as the host for dialogs and as the context for files and
		// preferences.
		this.context = activity;
	}

	/**
	 * On: the PIN (asked if this session has none) is stored behind the fingerprint by
	 * FingerprintPinHandler. Off: the stored PIN is removed.
	 */
	@Override
	public void setFingerprintEnabled(boolean enabled) {
		if (!enabled) {
			// Turning off clears the flag and also the PIN stored behind the fingerprint.
			this.preferencesEditor.putBoolean(this.getFingerprintPreferenceKey(), false).apply();
			PrefsStore.getInstance(this.activity).prefs.preferences.edit().remove(this.getFingerprintPinKey()).apply();
		} else if (this.storedPin != null) {
			// With a session PIN the fingerprint enrolment starts at once, with no result
			// callback.
			new FingerprintHelper(this.activity, new FingerprintPinHandler(this, null, false, true));
		} else {
			// The fingerprint is off here, so the PIN dialog is shown, without retry.
			this.requestPin(false, false, new SignCallback() {
				@Override
				public void onPinAccepted(String pin) {
					// onPinEntered has set storedPin before this runs, so the second call takes
					// the branch above. A wrong PIN or a cancel does nothing, and the fingerprint
					// stays off.
					DnieManager.this.setFingerprintEnabled(true);
				}

				@Override
				public void onCanceled() {
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	@Override
	public boolean hasFingerprint() {
		return this.preferences.getBoolean(this.getFingerprintPreferenceKey(), false);
	}

	/**
	 * PIN dialog. Its listener is a CallbackHolder: OK goes to the manager's onPinEntered, Cancel
	 * to the callback's onCanceled.
	 */
	public static class PinDialogFragment extends DialogFragment {
		public interface PinListener {
		}

		public PinListener listener;
		public boolean retry;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the listener when the activity is recreated.
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The listener must be a CallbackHolder set before the dialog is shown; requestPin
			// sets it.
			final CallbackHolder holder = (CallbackHolder) this.listener;
			View view = View.inflate(getActivity(), LayoutRes.request_pin, null);
			final EditText pinText = view.findViewById(ViewIdRes.editTextRequestPin);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(StringRes.write_pin);
			// Attempts left before the store is reset
			int remaining = holder.manager.preferences.getInt(holder.manager.getRemainingPinErrorsKey(),
					holder.manager.preferences.getInt(holder.manager.getMaxPinErrorsKey(), MAX_PIN_ERRORS));
			// The count is both the plural selector and the format argument, so 2 picks the plural
			// form and prints 2.
			builder.setMessage(getResources().getQuantityString(IntegerRes.enter_pin_attempts, remaining, remaining));
			builder.setView(view);
			builder.setPositiveButton(StringRes.aceptar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog closes in either case; when a retry is due, onPinEntered shows a
					// new one.
					holder.manager.onPinEntered(pinText.getText().toString(), PinDialogFragment.this.retry, holder.callback);
				}
			});
			builder.setNegativeButton(StringRes.cancelar, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					holder.callback.onCanceled();
				}
			});
			return builder.create();
		}
	}
}
