/*
 * STAND-IN: a small in-memory replacement for the electronic office's REST server, which can't be had
 * here. It serves only the endpoints the app calls (RestService), with the JSON shapes the app's Gson
 * models read, and keeps users, tokens, drafts, requests and documents in memory. Its configuration
 * and procedure catalogue come from stubs/server/catalogue.json. Not part of the app.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SedeServer {

    public static final int PORT = 18080;
    /** The app's rest_endpoint: every REST path below is served under it. */
    public static final String REST = "/sede";

    private final Gson gson = new Gson();
    private final JsonObject catalogue;
    private HttpServer http;
    private String root;
    private X509Certificate certificate;

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, JsonObject> drafts = new LinkedHashMap<>();   // key: path of the draft
    private final Map<Integer, JsonObject> requests = new LinkedHashMap<>();
    private final Map<String, JsonObject> registered = new HashMap<>();      // anonymous drafts that became requests, by path
    private final Map<String, byte[]> files = new HashMap<>();               // key: download path
    private final Map<Integer, List<JsonObject>> myDocs = new HashMap<>();
    private final List<Handler> extra = new ArrayList<>();
    private int nextId = 1;

    /** Another stand-in service served by the same HTTP server (signing, certificates). */
    public interface Handler {
        /** Answers the exchange and returns true, or returns false when the path is not its own. */
        boolean handle(HttpExchange ex, String path) throws IOException;
    }

    public SedeServer() throws IOException {
        this(Paths.get("stubs/server/catalogue.json"));
    }

    public SedeServer(Path data) throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        SedeServer server = new SedeServer();
        server.addHandler(new SignServer(server));
        CsServer cs = new CsServer();
        server.addHandler(cs);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in electronic office at " + server.root());
        System.out.println("Stand-in signing service at " + server.root() + SignServer.PREFIX.substring(1) + "/, certificate service at "
                + server.root() + CsServer.PREFIX.substring(1) + "/ (server public key " + cs.publicKeyBase64() + ")");
    }

    public SedeServer start(int port) throws IOException {
        return listen(HttpServer.create(new InetSocketAddress("localhost", port), 0), "http");
    }

    /**
     * Serves the office over HTTPS instead (port 0: any free one), with a key and self-signed certificate
     * made now by the JDK's keytool, which no client trusts until it installs that certificate.
     */
    public SedeServer startTls(int port) throws Exception {
        Path dir = Files.createTempDirectory("sede-tls");
        Path store = dir.resolve("key.p12");
        String pass = "sede-tls";
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "sede", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost, O=Sede de pruebas", "-ext", "SAN=dns:localhost", "-keystore", store.toString(),
                "-storetype", "PKCS12", "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, pass.toCharArray());
        }
        Files.delete(store);
        Files.delete(dir);
        certificate = (X509Certificate) keys.getCertificate("sede");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        return listen(https, "https");
    }

    /** The certificate the HTTPS server (startTls) presents to its clients. */
    public X509Certificate certificate() {
        return certificate;
    }

    private SedeServer listen(HttpServer server, String scheme) {
        http = server;
        root = scheme + "://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public String root() {
        return root;
    }

    public void addHandler(Handler handler) {
        extra.add(handler);
    }

    /** The configuration /config serves (without its addresses), for a test to change. */
    public JsonObject settings() {
        return catalogue.getAsJsonObject("config");
    }

    /** Forgets every token handed out, as a server does when they expire. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    public synchronized JsonObject request(int id) {
        return requests.get(id);
    }

    public synchronized JsonObject draft(String path) {
        return drafts.get(path);
    }

    // ------------------------------------------------------------------ for the other stand-ins (signing, certificates)

    /** The user an access token was handed out to, or null when it is unknown or stale. */
    public synchronized Integer tokenOwner(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Whether the exchange carries the app's API-key header. */
    public boolean apiKey(HttpExchange ex) {
        return catalogue.get("apiKey").getAsString().equals(ex.getRequestHeaders().getFirst(catalogue.get("apiKeyHeader").getAsString()));
    }

    /** The bytes stored at a download path (e.g. a draft document's url), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /**
     * register() for a signed draft: the request keeps the draft's id, as the signing client opens the
     * receipt by the task's id, which is the draft's.
     */
    public synchronized JsonObject registerSigned(String draftPath, int idUser) {
        return register(draftPath, idUser, drafts.get(draftPath).get("id").getAsInt());
    }

    // ------------------------------------------------------------------ routing

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        for (Handler h : extra) {
            if (h.handle(ex, path)) return;
        }
        if (!path.startsWith(REST + "/") || path.equals(REST + "/restablecer")) {
            servePage(ex, path);
            return;
        }
        String key = ex.getRequestHeaders().getFirst(catalogue.get("apiKeyHeader").getAsString());
        if (!catalogue.get("apiKey").getAsString().equals(key)) {
            send(ex, 403, "text/plain", "API key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        path = path.substring(REST.length());
        String m = ex.getRequestMethod();
        Matcher u = Pattern.compile("^/users/(\\d+)(/.*)?$").matcher(path);
        if (u.matches() && !path.startsWith("/users/activate")) {
            int idUser = Integer.parseInt(u.group(1));
            Integer owner = tokens.get(ex.getRequestHeaders().getFirst("access_token"));
            if (owner == null || owner != idUser) {
                send(ex, 401, "text/plain", new byte[0]);
                return;
            }
            users(ex, m, path, idUser, u.group(2) == null ? "" : u.group(2));
            return;
        }
        if (m.equals("GET") && path.equals("/config")) json(ex, 200, config());
        else if (m.equals("GET") && path.equals("/tmtTr/version")) json(ex, 200, obj("version", catalogue.get("version")));
        else if (m.equals("GET") && path.equals("/tmtTr")) json(ex, 200, tramites());
        else if (m.equals("POST") && path.equals("/users")) createUser(ex);
        else if (m.equals("POST") && path.startsWith("/users/activate/")) activate(ex, Integer.parseInt(path.substring(16)));
        else if (m.equals("GET") && path.equals("/auth/request_token")) requestToken(ex);
        else if (m.equals("GET") && path.equals("/users/me")) me(ex);
        else if (m.equals("POST") && path.equals("/drafts")) createDraft(ex, 0, "/drafts/" + UUID.randomUUID().toString().substring(0, 8));
        else if (m.equals("POST") && path.equals("/tmtSol")) submit(ex, "/drafts/" + body(ex).get("idLoc").getAsString(), null);
        else if (m.equals("GET") && path.equals("/tmtSol/search")) search(ex, null);
        else if (m.equals("GET") && registered.containsKey(path)) json(ex, 200, registered.get(path));
        else if (path.startsWith("/drafts/")) draftCall(ex, m, path);
        else if (m.equals("GET") && path.matches("/tmtSol/[^/]+")) {
            JsonObject found = null;
            for (JsonObject r : requests.values())
                if (path.substring(8).equals(r.has("idLoc") ? r.get("idLoc").getAsString() : null)) found = r;
            if (found == null) send(ex, 404, "text/plain", new byte[0]);
            else json(ex, 200, found);
        } else if (m.equals("GET") && files.containsKey(path)) download(ex, path);
        else send(ex, 404, "text/plain", new byte[0]);
    }

    private void users(HttpExchange ex, String m, String path, int idUser, String rest) throws IOException {
        String base = "/users/" + idUser;
        if (m.equals("POST") && rest.equals("/drafts")) createDraft(ex, idUser, null);
        else if (m.equals("GET") && rest.equals("/drafts")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> d : drafts.entrySet())
                if (d.getKey().startsWith(base + "/drafts/")) list.add(d.getValue());
            json(ex, 200, list);
        } else if (rest.startsWith("/drafts/")) draftCall(ex, m, path);
        else if (m.equals("POST") && rest.equals("/tmtSol")) submit(ex, base + "/drafts/" + body(ex).get("id").getAsInt(), idUser);
        else if (m.equals("GET") && rest.equals("/tmtSol")) {
            JsonArray list = new JsonArray();
            for (JsonObject r : requests.values())
                if (r.get("idUser").getAsInt() == idUser) list.add(r);
            json(ex, 200, list);
        } else if (m.equals("GET") && rest.equals("/tmtSol/search")) search(ex, idUser);
        else if (m.equals("GET") && rest.matches("/tmtSol/\\d+")) {
            JsonObject r = requests.get(Integer.parseInt(rest.substring(8)));
            if (r == null || r.get("idUser").getAsInt() != idUser) send(ex, 404, "text/plain", new byte[0]);
            else json(ex, 200, r);
        } else if (m.equals("GET") && rest.equals("/docs")) {
            JsonArray list = new JsonArray();
            myDocs.getOrDefault(idUser, new ArrayList<>()).forEach(list::add);
            json(ex, 200, list);
        } else if (m.equals("POST") && rest.equals("/docs")) {
            Map<String, Part> parts = multipart(ex);
            Part file = parts.get("file");
            JsonObject doc = document(file.filename, "", "", false);
            String url = base + "/docs/" + (nextId++);
            doc.addProperty("url", url);
            doc.addProperty("id", url.substring(1)); // the app deletes a personal document with DELETE /{id}
            doc.addProperty("fileName", file.filename);
            doc.addProperty("mimeType", parts.containsKey("type") ? parts.get("type").text() : "application/octet-stream");
            doc.addProperty("status", true);
            files.put(url, file.data);
            myDocs.computeIfAbsent(idUser, k -> new ArrayList<>()).add(doc);
            json(ex, 200, doc);
        } else if (m.equals("DELETE") && rest.matches("/docs/\\d+")) {
            boolean removed = myDocs.getOrDefault(idUser, new ArrayList<>()).removeIf(d -> d.get("url").getAsString().equals(path));
            files.remove(path);
            send(ex, removed ? 200 : 404, "text/plain", new byte[0]);
        } else if (m.equals("GET") && files.containsKey(path)) download(ex, path);
        else send(ex, 404, "text/plain", new byte[0]);
    }

    // ------------------------------------------------------------------ configuration and catalogue

    private JsonObject config() {
        JsonObject c = catalogue.getAsJsonObject("config").deepCopy();
        c.addProperty("urlServer", root);
        c.addProperty("urlForm", root + "formularios/"); // the form generator page, served below
        c.addProperty("eula", root + c.get("eula").getAsString());
        return c;
    }

    private JsonArray tramites() {
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("tramites")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            String ext = t.get("externalUrl").getAsString();
            if (!ext.isEmpty() && !ext.contains("://")) t.addProperty("externalUrl", root + ext);
            list.add(t);
        }
        return list;
    }

    /** The catalogue's procedure with this id (a test may change it, as the office's back office would). */
    public JsonObject tramite(int id) {
        for (JsonElement e : catalogue.getAsJsonArray("tramites"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    // ------------------------------------------------------------------ accounts

    private void createUser(HttpExchange ex) throws IOException {
        JsonObject b = body(ex);
        String user = b.get("user").getAsString();
        for (JsonObject o : users.values()) {
            if (o.get("user").getAsString().equalsIgnoreCase(user)) {
                send(ex, 409, "text/plain", new byte[0]);
                return;
            }
        }
        int id = nextId++;
        b.addProperty("id", id);
        // with autoActivate the account can be used at once; otherwise it waits for its activation
        b.addProperty("active", catalogue.getAsJsonObject("config").get("autoActivate").getAsInt() == 1);
        users.put(id, b);
        ex.getResponseHeaders().add("idUser", String.valueOf(id));
        send(ex, 200, "application/json", new byte[0]);
    }

    /** The stored account with this user name (live, for a test to read or change), or null. */
    public synchronized JsonObject user(String user) {
        for (JsonObject u : users.values())
            if (u.get("user").getAsString().equals(user)) return u;
        return null;
    }

    /** Adds an active user directly, as the office's back office would; returns its id. */
    public synchronized int addUser(String user, String pass, String name) {
        JsonObject b = obj("user", user);
        b.addProperty("pass", pass);
        b.addProperty("name", name);
        int id = nextId++;
        b.addProperty("id", id);
        b.addProperty("active", true);
        users.put(id, b);
        return id;
    }

    /** 2: activated; 1: the e-mail must be confirmed first (autoActivate off). */
    private void activate(HttpExchange ex, int id) throws IOException {
        JsonObject u = users.get(id);
        if (u == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean auto = catalogue.getAsJsonObject("config").get("autoActivate").getAsInt() == 1;
        if (auto) u.addProperty("active", true);
        json(ex, 200, obj("response", new com.google.gson.JsonPrimitive(auto ? 2 : 1)));
    }

    private void requestToken(HttpExchange ex) throws IOException {
        JsonObject u = basicUser(ex.getRequestHeaders().getFirst("Authorization"));
        if (u == null || !u.get("active").getAsBoolean()) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        int id = u.get("id").getAsInt();
        tokens.values().removeIf(v -> v == id);
        String token = UUID.randomUUID().toString();
        tokens.put(token, id);
        json(ex, 200, obj("token", new com.google.gson.JsonPrimitive(token)));
    }

    private JsonObject basicUser(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        for (JsonObject u : users.values())
            if (u.get("user").getAsString().equals(pair.substring(0, colon))
                    && u.get("pass").getAsString().equals(pair.substring(colon + 1))) return u;
        return null;
    }

    private void me(HttpExchange ex) throws IOException {
        Integer id = tokens.get(ex.getRequestHeaders().getFirst("access_token"));
        if (id == null) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        JsonObject u = users.get(id).deepCopy();
        u.remove("pass");
        json(ex, 200, u);
    }

    // ------------------------------------------------------------------ drafts

    private void createDraft(HttpExchange ex, int idUser, String anonymousPath) throws IOException {
        JsonObject b = body(ex);
        JsonObject t = tramite(Integer.parseInt(b.get("idTmt").getAsString()));
        if (t == null || t.get("state").getAsInt() != 5) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String security = t.get("security").getAsString();
        boolean anonymous = anonymousPath != null;
        if (anonymous && !security.equals("2")) {
            // a procedure that needs an identified user can't have an anonymous draft
            JsonObject refused = obj("id", new com.google.gson.JsonPrimitive(-60));
            json(ex, 200, refused);
            return;
        }
        json(ex, 200, makeDraft(t, idUser, anonymousPath));
    }

    /** Creates a draft of procedure idTmt for idUser (0: an anonymous one) without HTTP, as a test's setup; returns its path. */
    public synchronized String newDraft(int idTmt, int idUser) {
        JsonObject d = makeDraft(tramite(idTmt), idUser, idUser == 0 ? "/drafts/" + UUID.randomUUID().toString().substring(0, 8) : null);
        return idUser == 0 ? "/drafts/" + d.get("idLoc").getAsString() : "/users/" + idUser + "/drafts/" + d.get("id").getAsInt();
    }

    /** Stores data as the upload of the draft's document at docUrl, without HTTP (a test's setup). */
    public synchronized void upload(String draftPath, String docUrl, String fileName, byte[] data) {
        JsonObject doc = findDoc(drafts.get(draftPath), docUrl);
        doc.addProperty("fileName", fileName);
        doc.addProperty("status", true);
        files.put(docUrl, data);
    }

    /** Builds and keeps a new draft of procedure t (anonymous when anonymousPath is given). */
    private JsonObject makeDraft(JsonObject t, int idUser, String anonymousPath) {
        String security = t.get("security").getAsString();
        boolean anonymous = anonymousPath != null;
        int id = nextId++;
        String path = anonymous ? anonymousPath : "/users/" + idUser + "/drafts/" + id;
        JsonObject d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("idSol", 0);
        if (anonymous) d.addProperty("idLoc", path.substring(8));
        d.addProperty("anonymous", anonymous);
        d.addProperty("cDate", System.currentTimeMillis());
        d.addProperty("idTmt", t.get("id").getAsInt());
        d.addProperty("nomTramite", t.get("title").getAsString());
        d.addProperty("status", "1");
        d.addProperty("origen", 1);
        d.addProperty("idUser", idUser);
        d.addProperty("isNew", true);
        d.addProperty("urlProof", path + "/proof");
        d.addProperty("allowOptDocs", t.has("allowOptDocs") && t.get("allowOptDocs").getAsBoolean());
        d.addProperty("form", String.valueOf(t.get("idForm").getAsInt()));
        d.addProperty("security", security);
        d.addProperty("pasoSubForm", "1");
        int n = 1;
        JsonArray docs = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("docs")) docs.add(draftDoc(e.getAsJsonObject(), path + "/docs/" + n++));
        JsonArray opt = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("optDocs")) opt.add(draftDoc(e.getAsJsonObject(), path + "/docs/" + n++));
        JsonArray conds = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("condDoc")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonArray cd = new JsonArray();
            for (JsonElement de : c.getAsJsonArray("docs")) cd.add(draftDoc(de.getAsJsonObject(), path + "/docs/" + n++));
            c.add("docs", cd);
            c.addProperty("flag", false);
            c.addProperty("readOnly", false);
            conds.add(c);
        }
        d.add("docs", docs);
        d.add("optDocs", opt);
        d.add("condDoc", conds);
        drafts.put(path, d);
        return d;
    }

    private JsonObject draftDoc(JsonObject spec, String url) {
        JsonObject doc = document(spec.get("name").getAsString(), spec.get("description").getAsString(),
                spec.get("extensions").getAsString(), spec.get("required").getAsBoolean());
        doc.addProperty("url", url);
        return doc;
    }

    private JsonObject document(String name, String description, String extensions, boolean required) {
        JsonObject doc = new JsonObject();
        doc.addProperty("name", name);
        doc.addProperty("description", description);
        doc.addProperty("extensions", extensions);
        doc.addProperty("mimeType", "application/pdf");
        doc.addProperty("maxSize", 0);
        doc.addProperty("required", required);
        doc.addProperty("status", false);
        doc.addProperty("adicional", false);
        return doc;
    }

    private void draftCall(HttpExchange ex, String m, String path) throws IOException {
        Matcher dm = Pattern.compile("^(/users/\\d+/drafts/\\d+|/drafts/[^/]+)(/.*)?$").matcher(path);
        JsonObject d = dm.matches() ? drafts.get(dm.group(1)) : null;
        if (d == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String draftPath = dm.group(1);
        String rest = dm.group(2) == null ? "" : dm.group(2);
        if (m.equals("GET") && rest.isEmpty()) json(ex, 200, d);
        else if (m.equals("DELETE") && rest.isEmpty()) {
            drafts.remove(draftPath);
            files.keySet().removeIf(k -> k.startsWith(draftPath + "/"));
            send(ex, 200, "text/plain", new byte[0]);
        } else if (m.equals("PUT") && rest.isEmpty()) {
            String status = body(ex).get("status").getAsString();
            int step = Integer.parseInt(d.get("status").getAsString().substring(0, 1));
            if (status.equals("next")) {
                if (step == 2 && !requiredUploaded(d)) {
                    send(ex, 409, "text/plain", "Faltan documentos obligatorios".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                step = Math.min(3, step + 1);
            } else if (status.equals("rollback")) {
                step = Math.max(1, step - 1);
            }
            d.addProperty("status", String.valueOf(step));
            d.addProperty("isNew", false);
            json(ex, 200, d);
        } else if (m.equals("PUT") && rest.matches("/conds/\\d+")) {
            int idCond = Integer.parseInt(rest.substring(7));
            boolean flag = body(ex).get("flag").getAsInt() == 1;
            for (JsonElement c : d.getAsJsonArray("condDoc"))
                if (c.getAsJsonObject().get("idCond").getAsInt() == idCond) c.getAsJsonObject().addProperty("flag", flag);
            send(ex, 200, "text/plain", new byte[0]);
        } else if (m.equals("PUT") && rest.equals("/docs")) {
            Map<String, Part> parts = multipart(ex);
            Part file = parts.get("file");
            String refused = refusedExtension(file.filename, catalogue.getAsJsonObject("config").get("uploadExtensions").getAsString());
            if (refused != null) {
                ex.getResponseHeaders().add("VALIDATION_EXTENSION", refused);
                send(ex, 406, "text/plain", new byte[0]);
                return;
            }
            JsonObject doc = document(parts.containsKey("desc") ? parts.get("desc").text() : file.filename, "", "", false);
            String url = draftPath + "/docs/" + (allDocs(d).size() + 1); // after the draft's own 1..n
            doc.addProperty("url", url);
            doc.addProperty("adicional", true);
            store(doc, parts, url);
            d.getAsJsonArray("optDocs").add(doc);
            send(ex, 200, "text/plain", new byte[0]);
        } else if (m.equals("PUT") && rest.matches("/docs/\\d+")) {
            JsonObject doc = findDoc(d, path);
            Map<String, Part> parts = multipart(ex);
            Part file = parts.get("file");
            String extensions = doc == null ? "" : doc.get("extensions").getAsString();
            if (doc == null || file == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (refusedExtension(file.filename, extensions) != null) {
                ex.getResponseHeaders().add("VALIDATION_EXTENSION", refusedExtension(file.filename, extensions));
                send(ex, 406, "text/plain", new byte[0]);
            } else {
                store(doc, parts, path);
                send(ex, 200, "text/plain", new byte[0]);
            }
        } else if (m.equals("GET") && rest.equals("/proof")) {
            send(ex, 200, "application/pdf", Pdf.of("Borrador " + d.get("id").getAsInt(),
                    "Trámite: " + d.get("nomTramite").getAsString(), "Paso: " + d.get("status").getAsString(),
                    "Documentos aportados: " + uploaded(d)));
        } else if (m.equals("GET") && files.containsKey(path)) download(ex, path);
        else send(ex, 404, "text/plain", new byte[0]);
    }

    /** The office's refusal text ("... ex:" and the reason the app shows) when the file's extension isn't allowed, else null. */
    private static String refusedExtension(String filename, String extensions) {
        String name = filename == null ? "" : filename.toLowerCase(Locale.ROOT);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        if (extensions.isEmpty() || ("," + extensions + ",").contains("," + ext + ",")) return null;
        return "No se ha podido validar el formato de sus archivos ex:Extension no permitida: " + ext + " (" + extensions + ")";
    }

    private void store(JsonObject doc, Map<String, Part> parts, String url) {
        Part file = parts.get("file");
        doc.addProperty("fileName", file.filename);
        if (parts.containsKey("type")) doc.addProperty("mimeType", parts.get("type").text());
        doc.addProperty("status", true);
        files.put(url, file.data);
    }

    private List<JsonObject> allDocs(JsonObject d) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray("docs")) all.add(e.getAsJsonObject());
        for (JsonElement e : d.getAsJsonArray("optDocs")) all.add(e.getAsJsonObject());
        for (JsonElement c : d.getAsJsonArray("condDoc"))
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("docs")) all.add(e.getAsJsonObject());
        return all;
    }

    private JsonObject findDoc(JsonObject d, String url) {
        for (JsonObject doc : allDocs(d))
            if (doc.get("url").getAsString().equals(url)) return doc;
        return null;
    }

    private boolean requiredUploaded(JsonObject d) {
        for (JsonElement e : d.getAsJsonArray("docs")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("required").getAsBoolean() && !doc.get("status").getAsBoolean()) return false;
        }
        for (JsonElement c : d.getAsJsonArray("condDoc")) {
            if (!c.getAsJsonObject().get("flag").getAsBoolean()) continue;
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("docs")) {
                JsonObject doc = e.getAsJsonObject();
                if (doc.get("required").getAsBoolean() && !doc.get("status").getAsBoolean()) return false;
            }
        }
        return true;
    }

    private int uploaded(JsonObject d) {
        int n = 0;
        for (JsonObject doc : allDocs(d)) if (doc.get("status").getAsBoolean()) n++;
        return n;
    }

    // ------------------------------------------------------------------ requests

    /** Registers the draft at draftPath as a request; null idUser for an anonymous draft. */
    private void submit(HttpExchange ex, String draftPath, Integer idUser) throws IOException {
        JsonObject d = drafts.get(draftPath);
        if (d == null || !d.get("status").getAsString().startsWith("3") || d.get("security").getAsString().equals("0")) {
            send(ex, d == null ? 404 : 409, "text/plain", new byte[0]);
            return;
        }
        json(ex, 200, register(draftPath, idUser));
    }

    /** Turns the draft at draftPath into a request with its registry number and receipt; used by the signing stand-in too. */
    public synchronized JsonObject register(String draftPath, Integer idUser) {
        return register(draftPath, idUser, nextId++);
    }

    private JsonObject register(String draftPath, Integer idUser, int id) {
        JsonObject d = drafts.remove(draftPath);
        JsonObject t = tramite(d.get("idTmt").getAsInt());
        String base = (idUser == null ? "/tmtSol/" : "/users/" + idUser + "/tmtSol/") + id;
        if (d.has("idLoc")) {
            // the anonymous case stays readable by its idLoc (the app's return link), now past its steps
            d.addProperty("idSol", id);
            d.addProperty("status", "4");
            registered.put(draftPath, d);
        }
        Date now = new Date();
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("idUser", idUser == null ? 0 : idUser);
        if (d.has("idLoc")) r.addProperty("idLoc", d.get("idLoc").getAsString());
        r.addProperty("asunto", t.get("shortDesc").getAsString());
        r.addProperty("idTmt", t.get("id").getAsInt());
        r.addProperty("tit", t.get("title").getAsString());
        r.addProperty("numReg", String.format(Locale.ROOT, "REG-%tY-%06d", now, id));
        r.addProperty("cDate", now.getTime());
        r.addProperty("interesado", idUser == null ? "Anónimo" : users.get(idUser).get("name").getAsString());
        r.addProperty("idExp", "EXP-" + id);
        r.addProperty("status", 1);
        r.addProperty("anonymous", idUser == null);
        JsonArray docs = new JsonArray();
        int n = 1;
        for (JsonObject doc : allDocs(d)) {
            if (!doc.get("status").getAsBoolean()) continue;
            JsonObject copy = doc.deepCopy();
            String url = base + "/docs/" + n++;
            files.put(url, files.remove(doc.get("url").getAsString()));
            copy.addProperty("url", url);
            docs.add(copy);
        }
        r.add("docs", docs);
        String receipt = base + "/reg/1";
        files.put(receipt, Pdf.of("Justificante de registro", "Número de registro: " + r.get("numReg").getAsString(),
                "Trámite: " + r.get("tit").getAsString(), "Interesado: " + r.get("interesado").getAsString(),
                "Documentos: " + docs.size()));
        JsonObject reg = new JsonObject();
        reg.addProperty("tit", "Justificante de registro");
        reg.addProperty("urlReg", receipt);
        reg.addProperty("mimeType", "application/pdf");
        JsonArray regs = new JsonArray();
        regs.add(reg);
        r.add("reg", regs);
        String guid = UUID.randomUUID().toString();
        r.addProperty("formGuid", guid);
        files.put(base + "/downloads/" + guid, Pdf.of("Formulario de la solicitud", "Trámite: " + r.get("tit").getAsString(),
                "Número de registro: " + r.get("numReg").getAsString()));
        JsonArray events = new JsonArray();
        if (t.has("fee")) {
            JsonObject fee = t.getAsJsonObject("fee");
            String limit = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT)
                    .format(new Date(now.getTime() + fee.get("days").getAsLong() * 86400000L));
            JsonObject ev = new JsonObject();
            ev.addProperty("typeAction", 0);
            ev.addProperty("url", "pago?id=#IDSOLICITUD#");
            ev.addProperty("fechalimite", limit);
            JsonObject action = ev.deepCopy();
            action.addProperty("typeAction", 1); // the citizen's pending action (pay), which the receipt lists
            events.add(action);
            JsonObject pago = new JsonObject();
            pago.addProperty("cus", "<cus>" + (100000 + id) + "</cus>");
            pago.addProperty("estado", "Pendiente");
            JsonArray evs = new JsonArray();
            evs.add(ev.deepCopy());
            pago.add("eventosPago", evs);
            pago.addProperty("fechaLimite", limit);
            pago.addProperty("importe", fee.get("importe").getAsString());
            pago.addProperty("moneda", fee.get("moneda").getAsString());
            pago.addProperty("numFactura", "F-" + id);
            pago.addProperty("pagado", false);
            pago.addProperty("radicado", r.get("numReg").getAsString());
            pago.addProperty("referencia", "REF-" + id);
            pago.addProperty("servicio", fee.get("servicio").getAsString());
            r.add("pago", pago);
        }
        r.add("events", events);
        requests.put(id, r);
        return r;
    }

    private void search(HttpExchange ex, Integer idUser) throws IOException {
        Map<String, String> q = query(ex);
        for (JsonObject r : requests.values()) {
            boolean mine = idUser == null ? r.get("anonymous").getAsBoolean() : r.get("idUser").getAsInt() == idUser;
            if (mine && "numReg".equals(q.get("field")) && r.get("numReg").getAsString().equalsIgnoreCase(q.get("query"))) {
                json(ex, 200, r);
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    // ------------------------------------------------------------------ pages outside the REST API

    private void servePage(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(ex);
        String page;
        if (path.equals("/pago")) {
            JsonObject r = requests.get(Integer.parseInt(q.get("id")));
            if (r == null || !r.has("pago")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject pago = r.getAsJsonObject("pago");
            pago.addProperty("pagado", true);
            pago.addProperty("estado", "Pagado");
            pago.addProperty("fechaPago", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT).format(new Date()));
            // the app's return link reopens the anonymous case by its idLoc ("data")
            String back = q.getOrDefault("schema", "") + "?data=" + (r.has("idLoc") ? r.get("idLoc").getAsString() : "");
            page = "<h1>Pago realizado</h1><p>" + pago.get("importe").getAsString() + " " + pago.get("moneda").getAsString()
                    + "</p><a id=\"volver\" href=\"" + back + "\">Volver a la aplicación</a>";
        } else if (path.startsWith("/formularios")) {
            page = "<h1>Formulario " + q.getOrDefault("form", "") + "</h1>"
                    + "<form id=\"f\"><input name=\"asunto\"><button type=\"button\" onclick=\"siguiente()\">Siguiente</button></form>"
                    + "<script>function exportSaveFormsMobile(){return JSON.stringify({asunto:document.forms.f.asunto.value});}"
                    + "function siguiente(){cordova.exec(null,null,'IrTramite','nextScreen',[]);}"
                    + "document.addEventListener('deviceready',function(){cordova.exec(null,null,'OcultarProgreso','ocultarProgreso',[]);});"
                    + "</script>";
        } else if (path.equals(REST + "/restablecer")) {
            page = "<h1>Restablecer contraseña</h1><form><input name=\"email\"><button>Enviar</button></form>";
        } else if (path.equals("/privacidad")) {
            page = "<h1>Política de privacidad</h1><p>Los datos se tratan para tramitar sus solicitudes.</p>";
        } else if (path.equals("/citas")) {
            page = "<h1>Cita previa</h1>";
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex, String path) throws IOException {
        byte[] data = files.get(path);
        String mime = data.length > 4 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF")
                ? "application/pdf" : "application/octet-stream";
        ex.getResponseHeaders().add("mimeType", mime);
        send(ex, 200, mime, data);
    }

    // ------------------------------------------------------------------ HTTP helpers

    public static JsonObject obj(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject obj(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    public static byte[] read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static JsonObject body(HttpExchange ex) throws IOException {
        return new JsonParser().parse(new String(read(ex), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    public void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public String filename;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        Map<String, Part> parts = new HashMap<>();
        if (!bm.find()) return parts;
        byte[] body = read(ex);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + bm.group(1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part p = new Part();
                p.filename = file.find() ? file.group(1) : null;
                p.data = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), p);
            }
            pos = next + 2;
        }
        return parts;
    }
}
