/*
 * STAND-IN: a small in-memory replacement for the signing service (the app's RestServiceV2, reached at
 * the office's urlServer + sign_rest_endpoint "firma/"), which can't be had here. Served by SedeServer
 * on the same port. For a signature task on an identified user's draft it hands out the SHA-256 digests
 * of the draft's uploaded documents, checks each returned signature against the certificate sent, and
 * then registers the draft as a request with its receipt (SedeServer.registerSigned). Not part of the app.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignServer implements SedeServer.Handler {

    /** The app's sign_rest_endpoint: every path below is served under it. */
    public static final String PREFIX = "/firma";

    /** Result codes of the task replies (0 is success; the client shows any other as a signing error). */
    public static final int NO_DRAFT = 1, NOT_READY = 2, BAD_CERT = 3, NO_DOCUMENTS = 4, NO_TASK = 5,
            OTHER_CERT = 6, MISSING_SIGNATURE = 7, BAD_SIGNATURE = 8;

    private static final Pattern SIGNATURES = Pattern.compile("^" + PREFIX + "/+v2\\.0/services/([^/]+)/signatures(?:/(-?\\d+))?$");

    private final SedeServer sede;
    private final Map<Integer, Task> tasks = new HashMap<>();            // key: idTask (the draft's id)
    private final Map<Integer, List<JsonObject>> signed = new HashMap<>(); // key: request id

    /** A signature task: the draft, the signer's certificate and the digests handed out per guid. */
    private static final class Task {
        int idUser;
        String service;
        String draftPath;
        byte[] cert;
        final Map<String, JsonObject> documents = new LinkedHashMap<>();
    }

    public SignServer(SedeServer sede) {
        this.sede = sede;
    }

    /** The verified signatures of a request registered by this service: {name, url, hash, typeSign, signature}. */
    public synchronized List<JsonObject> signatures(int idRequest) {
        return signed.getOrDefault(idRequest, new ArrayList<>());
    }

    @Override
    public synchronized boolean handle(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith(PREFIX + "/")) return false;
        Matcher m = SIGNATURES.matcher(path);
        String method = ex.getRequestMethod();
        if (!sede.apiKey(ex)) {
            SedeServer.send(ex, 403, "text/plain", "API key".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        Integer idUser = sede.tokenOwner(ex.getRequestHeaders().getFirst("access_token"));
        if (idUser == null || !String.valueOf(idUser).equals(ex.getRequestHeaders().getFirst("iduser"))) {
            SedeServer.send(ex, 401, "text/plain", new byte[0]);
            return true;
        }
        if (!m.matches()) SedeServer.send(ex, 404, "text/plain", new byte[0]);
        else if (method.equals("POST") && m.group(2) == null) post(ex, m.group(1), idUser);
        else if (method.equals("PUT") && m.group(2) == null) put(ex, m.group(1), idUser);
        else if (method.equals("DELETE") && m.group(2) != null) {
            Task t = tasks.get(Integer.parseInt(m.group(2)));
            if (t == null || t.idUser != idUser || !t.service.equals(m.group(1))) {
                SedeServer.send(ex, 404, "text/plain", new byte[0]);
            } else {
                tasks.remove(Integer.parseInt(m.group(2)));
                sede.json(ex, 200, new JsonObject());
            }
        } else SedeServer.send(ex, 405, "text/plain", new byte[0]);
        return true;
    }

    /** POST: {idTask, idUser, service, cert} → {idTask, result, documents:[{guid, signHash, typeSign}]}. */
    private void post(HttpExchange ex, String service, int idUser) throws IOException {
        JsonObject b = SedeServer.body(ex);
        int idTask = b.get("idTask").getAsInt();
        String draftPath = "/users/" + idUser + "/drafts/" + idTask;
        JsonObject d = sede.draft(draftPath);
        if (d == null || b.get("idUser").getAsInt() != idUser || !service.equals(str(b, "service"))) {
            sede.json(ex, 200, result(idTask, NO_DRAFT));
            return;
        }
        if (!d.get("status").getAsString().startsWith("3")) {
            sede.json(ex, 200, result(idTask, NOT_READY));
            return;
        }
        X509Certificate cert = certificate(str(b, "cert"));
        if (cert == null) {
            sede.json(ex, 200, result(idTask, BAD_CERT));
            return;
        }
        Task t = new Task();
        t.idUser = idUser;
        t.service = service;
        t.draftPath = draftPath;
        try {
            t.cert = cert.getEncoded();
        } catch (Exception e) {
            sede.json(ex, 200, result(idTask, BAD_CERT));
            return;
        }
        String typeSign = cert.getPublicKey().getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        JsonArray out = new JsonArray();
        for (JsonObject doc : uploaded(d)) {
            byte[] data = sede.file(doc.get("url").getAsString());
            if (data == null) continue;
            byte[] hash;
            try {
                hash = MessageDigest.getInstance("SHA-256").digest(data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JsonObject kept = new JsonObject();
            kept.addProperty("name", doc.get("name").getAsString());
            kept.addProperty("url", doc.get("url").getAsString());
            kept.addProperty("hash", Base64.getEncoder().encodeToString(hash));
            kept.addProperty("typeSign", typeSign);
            String guid = UUID.randomUUID().toString();
            t.documents.put(guid, kept);
            JsonObject o = new JsonObject();
            o.addProperty("guid", guid);
            o.addProperty("signHash", kept.get("hash").getAsString());
            o.addProperty("typeSign", typeSign);
            out.add(o);
        }
        if (out.size() == 0) {
            sede.json(ex, 200, result(idTask, NO_DOCUMENTS));
            return;
        }
        tasks.put(idTask, t);
        JsonObject r = result(idTask, 0);
        r.add("documents", out);
        sede.json(ex, 200, r);
    }

    /** PUT: {idTask, cert, documents:[{guid, signedHash}]} → {idTask, result, solicitud} once every signature verifies. */
    private void put(HttpExchange ex, String service, int idUser) throws IOException {
        JsonObject b = SedeServer.body(ex);
        int idTask = b.get("idTask").getAsInt();
        Task t = tasks.get(idTask);
        if (t == null || t.idUser != idUser || !t.service.equals(service) || sede.draft(t.draftPath) == null) {
            sede.json(ex, 200, result(idTask, NO_TASK));
            return;
        }
        X509Certificate cert = certificate(str(b, "cert"));
        try {
            if (cert == null || !MessageDigest.isEqual(cert.getEncoded(), t.cert)) {
                sede.json(ex, 200, result(idTask, OTHER_CERT));
                return;
            }
        } catch (Exception e) {
            sede.json(ex, 200, result(idTask, OTHER_CERT));
            return;
        }
        Map<String, String> returned = new HashMap<>();
        if (b.has("documents") && b.get("documents").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("documents")) {
                JsonObject o = e.getAsJsonObject();
                returned.put(str(o, "guid"), str(o, "signedHash"));
            }
        }
        List<JsonObject> verified = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : t.documents.entrySet()) {
            String signedHash = returned.get(e.getKey());
            if (signedHash == null) {
                sede.json(ex, 200, result(idTask, MISSING_SIGNATURE));
                return;
            }
            JsonObject doc = e.getValue();
            byte[] signature;
            boolean ok;
            try {
                // signedHash is Base64 of the Base64 text of the signature, over the digest handed out as data
                signature = Base64.getMimeDecoder().decode(new String(Base64.getMimeDecoder().decode(signedHash), StandardCharsets.US_ASCII));
                Signature verifier = Signature.getInstance(doc.get("typeSign").getAsString());
                verifier.initVerify(cert.getPublicKey());
                verifier.update(Base64.getDecoder().decode(doc.get("hash").getAsString()));
                ok = verifier.verify(signature);
            } catch (Exception ignored) {
                signature = null;
                ok = false;
            }
            if (!ok) {
                sede.json(ex, 200, result(idTask, BAD_SIGNATURE));
                return;
            }
            JsonObject v = doc.deepCopy();
            v.addProperty("signature", Base64.getEncoder().encodeToString(signature));
            verified.add(v);
        }
        tasks.remove(idTask);
        JsonObject request = sede.registerSigned(t.draftPath, idUser);
        signed.put(request.get("id").getAsInt(), verified);
        JsonObject r = result(idTask, 0);
        r.add("solicitud", request);
        sede.json(ex, 200, r);
    }

    // ------------------------------------------------------------------ helpers

    /** The draft's uploaded documents, as SedeServer.register takes them into the request. */
    private static List<JsonObject> uploaded(JsonObject d) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("docs")) all.add(e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("optDocs")) all.add(e.getAsJsonObject());
        for (JsonElement c : d.getAsJsonArray("condDoc"))
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("docs")) all.add(e.getAsJsonObject());
        all.removeIf(doc -> !doc.get("status").getAsBoolean());
        return all;
    }

    /** The certificate as the app sends it (Base64 of the Base64 text of the DER), if it parses and is in its validity period. */
    private static X509Certificate certificate(String encoded) {
        if (encoded == null) return null;
        try {
            byte[] der = Base64.getMimeDecoder().decode(new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.US_ASCII));
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
            cert.checkValidity();
            return cert;
        } catch (Exception e) {
            return null;
        }
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static JsonObject result(int idTask, int result) {
        JsonObject o = new JsonObject();
        o.addProperty("idTask", idTask);
        o.addProperty("result", result);
        return o;
    }
}
