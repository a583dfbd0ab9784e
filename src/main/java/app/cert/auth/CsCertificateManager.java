/*
 * Specialises DnieManager for a certificate obtained from a remote service. enrol registers a user
 * and stores, ciphered under the PIN, the name and number that release later decrypts to ask
 * EllaRoService for the certificate, and importPrivateKey puts the received key into a local
 * keystore under alias "cs". checkPin accepts a PIN when that ciphered record decrypts with it.
 * The key getters override the preference names and keystore file that DnieManager code reads, and
 * outcomes of release reach confirmationCallback as codes such as "1100", "1110" and "-1".
 */
package app.cert.auth;

import app.certificate.CertificateInfo;
import app.ellaro.ContextHolder;
import app.ellaro.EllaRoService;
import app.ellaro.EllaRoService.ErrorCallback;
import dnie.callbacks.SignCallback;
import app.util.AppUtils;
import app.fingerprint.api.Logger;
import app.fingerprint.error.AuthFailureException;
import app.folder.fragments.FolderFragment;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CsCertificateManager extends DnieManager {
	/**
	 * Passed to EllaRoService when release() has to create the shared service instance.
	 */
	public static CsCertificateManager csInstance;

	public CsCertificateManager(Activity activity) {
		super(activity);
	}

	@Override
	public boolean hasKeyStoreFile() {
		// A keystore counts as present once enrolment data exists under "csup", even before any
		// certificate is stored.
		return this.preferences.getString("csup", null) != null || this.getStoredCertificate() != null;
	}

	public void importPrivateKey(PrivateKey key, byte[] certificateData, String pin) throws AuthFailureException {
		try {
			this.createKeyStore(pin);
			X509Certificate certificate = null;
			try {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				certificate = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(certificateData));
			}
			catch (CertificateException e) {
				Logger.logError("DNIeLibrary",e);
			}

			Certificate certificates[] = {certificate};
			// The entry password is derived from the PIN, the same derivation CertLoadCallback
			// uses.
			this.keyStore.setKeyEntry("cs", key, DnieManager.deriveKey(pin).toCharArray(), certificates);

			if (this.saveKeyStore(pin, keyStore)) {
				// The recorded info has an empty name and the fixed alias "cs", and it becomes the
				// selected certificate.
				CertificateInfo info = new CertificateInfo(certificate);
				info.name = "";
				info.alias = "cs";

				this.addCertificate(info);
				this.setSelectedCertId(info.id);
				this.updateSessionInfo(pin);

				if (this.statusListener != null) {
					this.statusListener.onSuccess();
				}
			}
			else if (this.statusListener != null) {
				this.statusListener.onError();
			}

		}
		catch (Exception e){
			Logger.logError("DNIeLibrary",e);
			throw new AuthFailureException();
		}
	}

	/**
	 * Enrols the user with the certificate service under this PIN and keeps what release reads:
	 * the user under "csu" and, ciphered with the SHA-1 hex of the PIN, {name, attempts} under "csup".
	 */
	public void enrol(final String user, final String pin) {
		JsonObject body = new JsonObject();
		body.addProperty("user", user);
		body.addProperty("pin", pin);
		AppUtils.createCertApi(new ContextHolder(this.context)).enrol(body, new Callback<JsonObject>() {
			@Override
			public void success(JsonObject reply, Response response) {
				try {
					CertEntry entry = new CertEntry();
					entry.name = reply.get("user").getAsString();
					// The reply's "idClient" is kept in attempts; release later passes it to
					// fetchCert unchanged.
					entry.attempts = reply.get("idClient").getAsInt();
					String password = DnieManager.sha1Hex(pin);
					// The password is the SHA-1 hex of the PIN and the salt is the SHA-1 digest of
					// that hex string's bytes, with the arguments 1000 and 256.
					byte[] key = AppUtils.deriveKey(password, null, MessageDigest.getInstance("SHA-1").digest(password.getBytes()), 1000, 256);
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
					byte[] content = cipher.doFinal(new Gson().toJson(entry).getBytes("UTF-8"));
					// commit writes both entries together; an exception before it leaves "csu" and
					// "csup" untouched and is only logged.
					preferencesEditor.putString("csu", entry.name).putString("csup", Base64.encodeToString(content, Base64.NO_WRAP)).commit();
				} catch (Exception e) {
					Logger.logError("DNIeLibrary", e);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed enrolment call is only logged; no listener is told.
				Logger.logError("DNIeLibrary", error);
			}
		});
	}

	@Override
	public void release() {
		final String userContent = this.preferences.getString("csup", null);

		if (userContent == null) {
			// Without enrolment data the base authentication path is used instead of the PIN
			// dialog.
			this.authenticate(false);
		} else {
			this.requestPin(true, false, new SignCallback(){

				@Override
				public void onPinAccepted(String pin) {
					try {
						byte[] content = Base64.decode(userContent, Base64.DEFAULT);
						byte[] endKey = AppUtils.decryptWithPassword(DnieManager.sha1Hex(pin), content);

						if (endKey == null) {
							// A PIN that does not decrypt the record ends here, and no result is
							// sent to confirmationCallback.
							return;
						}

						String tempJson = null;

						try {
							tempJson = new String(endKey, "UTF-8");
							Gson gson = new Gson();
							CertEntry entry = gson.fromJson(tempJson, CertEntry.class);
							Activity activity = CsCertificateManager.this.activity;
							CsCertificateManager manager = CsCertificateManager.csInstance;

							// The service is created once, on first use, and shared through
							// EllaRoService.instance.
							if (EllaRoService.instance == null) {
								EllaRoService.instance = new EllaRoService(manager);
							}

							// entry.attempts and entry.name come from the record enrol stored;
							// later service errors reach PinErrorCallback.
							EllaRoService.instance.fetchCert(activity, pin, entry.attempts, entry.name, null, null, new PinErrorCallback());
						}
						catch (Exception e) {
							Logger.logError("DNIeLibrary",e);
							// Parsing or service-start failures report "1100", the same code as a
							// decoding failure in the outer block.
							CsCertificateManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "1100");
						}
					}
					catch (Exception e) {
						Logger.logError("DNIeLibrary", e);
						CsCertificateManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "1100");
					}
				}

				@Override
				public void onCanceled() {
					Logger.log("CS","onCanceled");
					// "1110" marks a cancelled PIN request, and onError below sends "-1".
					CsCertificateManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "1110");
				}

				@Override
				public void onError() {
					Logger.log("CS","onError");
					CsCertificateManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "-1");
				}
			});
		}
	}

	@Override
	public void rejectOperation(String reason) {
		// Rejecting an operation is not supported here: every call throws.
		throw new UnsupportedOperationException("Operación no permitida");
	}

	@Override
	public void addCertificate(CertificateInfo info) {
		// Both preferences are removed and committed before the base class adds info, so earlier
		// entries under these keys are gone.
		this.preferencesEditor.remove(this.getInstalledCertsKey());
		this.preferencesEditor.remove(this.getSelectedCertKey());
		this.preferencesEditor.commit();
		super.addCertificate(info);
	}

	@Override
	public boolean checkPin(String pin) {
		String stored = this.preferences.getString("csup", null);

		if (stored == null) {
			// Before enrolment there is nothing to check against: the PIN typed is the new one.
			return !this.getKeyStoreFile().exists() || super.checkPin(pin);
		}

		// With "csup" present, a PIN whose SHA-1 hex decrypts it returns true and resets the
		// remaining errors; a wrong PIN, or either caught exception, returns false and discounts
		// one error.
		boolean valid = false;
		byte[] content = Base64.decode(stored, Base64.DEFAULT);

		try {
			String hash = DnieManager.sha1Hex(pin);
			byte[] decrypted = AppUtils.decryptWithPassword(hash, content);
			valid = decrypted != null;
			if (valid) {
				this.resetRemainingPinErrors();
			} else {
				this.discountPinError();
			}
		}
		catch (NoSuchAlgorithmException e) {
			this.discountPinError();
		}
		catch (UnsupportedEncodingException e) {
			this.discountPinError();
		}

		return valid;
	}

	@Override
	public void deleteConfiguration() {
		super.deleteConfiguration();
		// Enrolment data goes after the base cleanup, so hasKeyStoreFile then depends only on a
		// stored certificate.
		this.preferencesEditor.remove("csu").remove("csup").apply();
	}

	@Override
	public String getRemainingPinErrorsKey() {
		// These getters return fixed names ending in Cs, so DnieManager code calling them reads
		// and writes these preferences and the keystore file cs.p12.
		return "remainingPinErrorsCs";
	}

	@Override
	public String getSelectedCertKey() {
		return "selectedCertCs";
	}

	@Override
	public String getFingerprintPinKey() {
		return "fpPinCs";
	}

	@Override
	public String getFingerprintPreferenceKey() {
		return "fingerprintCs";
	}

	@Override
	public String getInstalledCertsKey() {
		return "installedCertsCs";
	}

	@Override
	public String getKeyStoreFileName() {
		return "cs.p12";
	}

	@Override
	public String getMaxPinErrorsKey() {
		return "maxPinErrorsCs";
	}

	/**
	 * Has no methods; listeners cast it to PinListener to reach the service, the ciphered key and
	 * the error listener.
	 */
	public interface PinCallback {
	}

	/**
	 * Gson maps this to the {name, attempts} record that enrol ciphers and release decrypts.
	 */
	public class CertEntry implements KeyStore.Entry {
		public String name;
		public int attempts;
	}

	/**
	 * Informa de los errores del servicio CS al gestor que lo creó.
	 */
	public class PinErrorCallback implements ErrorCallback {
		/**
		 * Lets code holding only the ErrorCallback reach this manager's confirmationCallback, as
		 * PinSubmitListener does on success.
		 */
		public final CsCertificateManager owner = CsCertificateManager.this;

		public void onError(String error) {
			Logger.log("CS","error: " + error);
			// Every service error is reported as "1100", whatever text it carries.
			CsCertificateManager.this.confirmationCallback.handleSignResult(Boolean.FALSE, "1100");
		}
	}
}
