package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.cert.auth.CertIdentity;
import app.cert.auth.CertLoadCallback;
import app.cert.auth.DnieManager;
import app.certificate.CertificateInfo;
import app.download.AccessTokenRequester;
import app.resources.StringIds;
import app.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.views.activities.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.server.SedeServer;

/** Test support for the signing jobs: the device's crypto providers, a signed-in user, a draft ready to sign, .p12 files. */
public final class SignSupport {

    public static final String PASS = "clave-de-acceso";
    /**
     * Never reset, so each signedIn call in one JVM gets a new name: firmante1, firmante2 and so
     * on.
     */
    private static int users;

    private SignSupport() {
    }

    /** What a device has and a JVM lacks: the platform's BouncyCastle ("BC") and an empty AndroidKeyStore (a stand-in). */
    public static void deviceProviders() {
        // Added only when missing, so repeated calls do not register BC twice.
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        AndroidKeyStoreStandIn.install();
    }

    /** Runs the splash (it stores the office's configuration), then keeps a user's login as ConfigActivity does; gives idUser. */
    public static int signedIn(SedeServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String user = "firmante" + (++users);
        int id = server.addUser(user, PASS, "Ana Firmante");
        // Committed before the splash activity is built, so the splash reads the value on its
        // first run.
        Statics.getPrefsEditor(app).putBoolean("primera_vez", false).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The configuration arrives asynchronously. waitUntil pumps the main looper until the
        // preference appears and fails after ten seconds.
        StandIn.waitUntil(() -> Statics.getPrefs(app).contains("serverConfig"));
        String auth = AppUtils.buildBasicAuth(user, PASS);
        AppUtils.storeEncryptedKey(app, auth);
        AppUtils.saveUser(app, user, id);
        // A one-element array lets the anonymous listener write the result. 0 means no answer yet,
        // 200 means a token arrived, and anything else is the failing code.
        int[] code = {0};
        new AccessTokenRequester(auth, app, new app.util.callback.ResultListener() {
            public void onMessage(String token) { code[0] = 200; }
            public void onCode(int c) { code[0] = c; }
        });
        StandIn.waitUntil(() -> code[0] != 0);
        // Any code other than 200 fails the setup and reports the code.
        if (code[0] != 200) throw new AssertionError("token: " + code[0]);
        return id;
    }

    /** A draft of procedure 103 (security "0") with its document uploaded and at step 3, made through the stand-in's API. */
    public static Borrador draftToSign(SedeServer server, int idUser) throws Exception {
        // With idUser 7 this is root() followed by "sede/users/7/drafts".
        String base = server.root() + "sede/users/" + idUser + "/drafts";
        JsonObject d = call("POST", base, "application/json", "{\"idTmt\":\"103\"}".getBytes(StandardCharsets.UTF_8));
        // The draft's own URL is the collection URL plus the id from the POST reply.
        String draft = base + "/" + d.get("id").getAsInt();
        // Multipart body written by hand. Its boundary b0 must match the Content-Type given below,
        // and the CRLF line ends and the closing --b0-- belong to the format.
        String part = "--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"recurso.pdf\"\r\n"
                + "Content-Type: application/pdf\r\n\r\n%PDF-1.4 recurso firmado\r\n--b0--\r\n";
        // The upload URL is the first doc's "url" appended to root() plus "sede".
        call("PUT", server.root() + "sede" + d.getAsJsonArray("docs").get(0).getAsJsonObject().get("url").getAsString(),
                "multipart/form-data; boundary=b0", part.getBytes(StandardCharsets.UTF_8));
        // Two "next" updates are sent. Only the second reply is kept and mapped to Borrador.
        call("PUT", draft, "application/json", "{\"status\":\"next\"}".getBytes(StandardCharsets.UTF_8));
        d = call("PUT", draft, "application/json", "{\"status\":\"next\"}".getBytes(StandardCharsets.UTF_8));
        return new Gson().fromJson(d, Borrador.class);
    }

    /**
     * Sends the body with the API key header and the current access token, and fails unless the
     * reply is 200. It returns the parsed JSON object, or null for an empty body.
     */
    private static JsonObject call(String method, String url, String type, byte[] body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty(app.getString(StringIds.api_key_header), app.getString(StringIds.api_key));
        c.setRequestProperty("access_token", AppUtils.getAccessToken(app));
        c.setRequestProperty("Content-Type", type);
        // Needed to write a body; every call here writes one, including PUTs.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (c.getResponseCode() != 200) throw new AssertionError(method + " " + url + ": " + c.getResponseCode());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(read);
        }
        String text = read.toString("UTF-8");
        // An empty reply gives null, so a caller that reads fields from the reply needs a server
        // that answers with JSON.
        return text.isEmpty() ? null : new JsonParser().parse(text).getAsJsonObject();
    }

    /** Installs a .p12 of "Ana Firmante" into the software store under the PIN, as the certificate screens do, and picks it. */
    public static DnieManager softwareCert(Activity activity, String pin) throws Exception {
        // The file and its key use the password "clave-p12", which is separate from the store PIN
        // passed in.
        File file = p12(new File(activity.getCacheDir(), "firma.p12"), "Ana Firmante", "clave-p12");
        DnieManager manager = DnieManager.getInstance(activity);
        manager.saveKeyStore(pin, null);
        // Read through the BC provider, so deviceProviders must have run. p12() also needs BC to
        // sign the certificate.
        KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            p12.load(in, "clave-p12".toCharArray());
        }
        CertificateInfo info = new CertificateInfo((X509Certificate) p12.getCertificate("firma"));
        info.alias = "firma";
        // Finishes the import by calling onPinAccepted directly with pin, as if the PIN dialog had
        // accepted it.
        new CertLoadCallback(manager, file.getPath(), new CertIdentity("firma", "clave-p12"), info).onPinAccepted(pin);
        // Selects the imported certificate by the id that CertificateInfo derived.
        manager.setSelectedCertId(info.id);
        return manager;
    }

    /** A .p12 file with one RSA key and its self-issued certificate for the given name, protected by the password. */
    @SuppressWarnings("deprecation")
    public static File p12(File file, String commonName, String password) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Principal name = new X500Principal("CN=" + commonName + ", O=Pruebas, C=ES");
        X509V3CertificateGenerator issuer = new X509V3CertificateGenerator();
        // The serial comes from nanoTime, so files made one after another get different serials.
        issuer.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        issuer.setIssuerDN(name);
        issuer.setSubjectDN(name);
        // Valid from one day before now to 365 days after. 86400000 ms is one day. The L makes 365
        // * 86400000L a long, 31,536,000,000, which is beyond the int range.
        issuer.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        issuer.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86400000L));
        issuer.setPublicKey(pair.getPublic());
        issuer.setSignatureAlgorithm("SHA256withRSA");
        // Self-issued: it is signed with the pair's own private key, and issuer equals subject.
        X509Certificate cert = issuer.generate(pair.getPrivate(), "BC");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty store, which must happen before setKeyEntry.
        ks.load(null, null);
        // Alias "firma", with the key password the same as the store password.
        ks.setKeyEntry("firma", pair.getPrivate(), password.toCharArray(), new Certificate[]{cert});
        try (FileOutputStream out = new FileOutputStream(file)) {
            ks.store(out, password.toCharArray());
        }
        return file;
    }

    /** Types into the latest dialog's text field and presses its OK button. */
    public static void okWith(String text) {
        // Idles first, so a dialog opened by queued work is already showing when the latest dialog
        // is fetched.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Uses the first EditText found depth-first in the window. The latest dialog must be an
        // AlertDialog that has one.
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idles again so the work posted by the click runs before the caller checks results.
        idle();
    }

    /**
     * Depth-first, children in order. It returns the first EditText, or null when the tree has
     * none.
     */
    public static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
