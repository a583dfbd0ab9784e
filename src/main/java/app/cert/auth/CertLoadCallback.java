/*
 * Copies one private key and its chain from a PKCS#12 file into the manager's own keystore once
 * the PIN is accepted, then saves that keystore and records the certificate. The file path, the
 * file password (credentials.data) and the alias (certInfo.alias) are fixed at construction, and
 * the PIN arrives through onPinAccepted. Success or failure is reported through
 * manager.statusListener when one is set.
 */
package app.cert.auth;

import app.certificate.CertificateInfo;
import app.certificate.StringRes;
import dnie.callbacks.SignCallback;
import app.fingerprint.api.Logger;
import app.folder.fragments.FolderFragment;

import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class CertLoadCallback implements SignCallback {

	public final CertIdentity credentials;
	public final CertificateInfo certInfo;
	public final DnieManager manager;
	public final String certPath;

	public CertLoadCallback(DnieManager manager, String certPath, CertIdentity credentials, CertificateInfo certInfo) {
		this.manager = manager;
		this.certPath = certPath;
		this.credentials = credentials;
		this.certInfo = certInfo;
	}

	@Override
	public void onPinAccepted(String pin) {
		DnieManager manager = this.manager;
		String path = this.certPath;
		CertIdentity creds = this.credentials;
		CertificateInfo info = this.certInfo;
		// The manager's keystore is opened with the PIN first, because the imported entry goes
		// into it and it is saved with the same PIN below.
		manager.keyStore = manager.loadKeyStore(pin);

		FileInputStream stream = null;

		try {
			File file = new File(path);
			stream = new FileInputStream(file);
			// The file is read as PKCS12 through the "BC" provider; credentials.data is both the
			// store password and the key password.
			KeyStore source = KeyStore.getInstance("PKCS12", "BC");
			char password[] = creds.data.toCharArray();
			source.load(stream, password);
			char keyPassword[] = creds.data.toCharArray();
			Key key = source.getKey(info.alias, keyPassword);
			Certificate chain[] = source.getCertificateChain(info.alias);
			String derivedKey = DnieManager.deriveKey(pin);
			char entryPassword[] = derivedKey.toCharArray();
			// The entry keeps the file's alias but is protected by the key derived from the PIN,
			// not by the file's password.
			manager.keyStore.setKeyEntry(info.alias, key, entryPassword, chain);
		}
		catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException | NoSuchProviderException | CertificateException | IOException e) {
			// Load errors are logged and reported; nothing is saved or recorded.
			Logger.log("Add Cert", e.getMessage());
			if (manager.statusListener != null) {
				manager.statusListener.onError();
			}
			// Returning skips the save below; the finally block still closes the stream.
			return;
		}
		finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						Logger.logError("DNIeLibrary", e);
					}
				}
			}

		// Only a successful save records the certificate and refreshes the session.
		if(manager.saveKeyStore(pin, manager.keyStore)) {
			manager.addCertificate(info);
			manager.updateSessionInfo(pin);
			if (manager.statusListener != null) {
				manager.statusListener.onSuccess();
			}
		}
		else if (manager.statusListener != null) {
			manager.statusListener.onError();
		}
	}

	/**
	 * Cancelling does nothing: no toast and no status call.
	 */
	@Override
	public void onCanceled() {
	}

	@Override
	public void onError() {
		// onError only shows a short toast; statusListener is not called.
		Toast.makeText(this.manager.activity, StringRes.error_saving_certificate, Toast.LENGTH_SHORT).show();
	}
}
