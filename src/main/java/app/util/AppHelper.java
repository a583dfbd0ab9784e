/*
 * Gathers static helpers used across the app: boolean feature flags read from resources, storage
 * of Tramite rows in a local SQLite table, JSON and JWK member parsing, AES and HMAC primitives,
 * permission checks, and a letter-based object serialization. The Tramite helpers share one column
 * layout: insertTramite writes the columns by name, and findTramiteById and loadTramites query the
 * same sixteen columns in the order that cursorToTramite reads by index 0 to 15. The JWK parsers
 * check that a key is present and then delegate to getString, getJsonArray or getUri, which all go
 * through getRequiredMember. installTrustedCertificate replaces the shared AppUtils HTTP client
 * and SslConfig.instance for every later caller.
 */
package app.util;

import app.resources.BoolResources;
import app.resources.StringIds;
import app.db.DbHelper;
import app.fingerprint.api.Logger;
import app.util.ssl.CertHostnameVerifier;
import app.util.ssl.SslConfig;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;

import net.minidev.json.parser.JSONParser;

import com.valnomex.esigna.mobile.sede.model.objects.Tramite;
import com.squareup.okhttp.OkHttpClient;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Utility class with methods that perform general-purpose operations.
 */
public final class AppHelper {

    /**
     * Checks whether local file select is allowed by the app.
     *
     * @param ctx the context
     * @return true if the app is allowed to select files from local storage; false otherwise.
     */
    public static boolean isLocalFileSelectAllowed(Context ctx) {
        // Looks up a boolean resource, so the answer depends on the resource configuration the app
        // runs with rather than on any runtime state; the other flag checks below work the same
        // way.
        return ctx.getResources().getBoolean(BoolResources.allow_select_files_from_local);
    }

    /**
     * Checks if certificate signature is allowed by the app.
     *
     * @param ctx the context
     * @return true if certificate signature operations are enabled; false otherwise.
     */
    public static boolean isCertificateSigningAllowed(Context ctx) {
        return ctx.getResources().getBoolean(BoolResources.allow_sign_with_certificate);
    }

    /**
     * Joins the given string options with the appropriate syntax.
     *
     * @param options A collection which is expected to contain several textual options, must not be null.
     * @return The joined options string.
     */
    public static String joinOptions(final Collection options) {
        // Separators are chosen by position: nothing before the first item, ", " before middle
        // items and " or " before the last. For [A, B, C] this gives "A, B or C", for [A, B] it
        // gives "A or B", a single item is returned alone and an empty collection gives "".
        final StringBuilder sb = new StringBuilder();
        // The array snapshot lets each index be compared against the last position to pick the
        // separator.
        final Object[] array = options.toArray();
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                // no separator before the first option
            } else if (i < array.length - 1) {
                sb.append(", ");
            } else if (i == array.length - 1) {
                sb.append(" or ");
            }
            // Each element's toString is used, so a null element throws NullPointerException.
            sb.append(array[i].toString());
        }
        return sb.toString();
    }

    /**
     * Inserts a new Tramite row into the database, replacing any existing row with the same id.
     *
     * @param db            The database object, can not be null
     * @param idTramite     The identifier.
     * @param categoria     The category.
     * @param titulo        The title.
     * @param appoint       The value of the {@code appoint} column.
     * @param phone         The value of the {@code phone} column.
     * @param email         The value of the {@code email} column.
     * @param f2f           The value of the {@code f2f} column.
     * @param online        The value of the {@code online} column.
     * @param shortDesc     The short description.
     * @param longDesc      The long description.
     * @param security      The security level.
     * @param idForm        The id form.
     * @param externalUrl   The external url.
     * @param state         The state.
     * @param idFormTasas   The id for form Tasas.
     * @param idFormDocs    The id for the form documents.
     */
    @SuppressWarnings("checkstyle:ParameterNumber")
    public static void insertTramite(final SQLiteDatabase db,
                                     final int idTramite, final String categoria, final String titulo,
                                     final int appoint, final int phone, final int email, final int f2f,
                                     final int online, final String shortDesc, final String longDesc, final String security,
                                     final int idForm, final String externalUrl, final int state,
                                     final int idFormTasas, final int idFormDocs) {

        // These column names must match the lists queried in findTramiteById and loadTramites,
        // because cursorToTramite reads those results by position.
        final ContentValues values = new ContentValues();
        values.put("id", idTramite);
        values.put("cat", categoria);
        values.put("title", titulo);
        values.put("appoint", appoint);
        values.put("phone", phone);
        values.put("email", email);
        values.put("f2f", f2f);
        values.put("online", online);
        values.put("short_desc", shortDesc);
        values.put("long_desc", longDesc);
        values.put("security", security);
        values.put("idform", idForm);
        values.put("external_url", externalUrl);
        values.put("state", state);
        values.put("idform_tasas", idFormTasas);
        values.put("idform_docs", idFormDocs);

        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint is deleted and the new
        // row is inserted, so the insert does not fail.
        db.insertWithOnConflict("Tramite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves the given list of Tramites into the database.
     * The old ones will be overwritten (i.e. replaced) by the new ones.
     *
     * @param ctx     the context, must not be null
     * @param tramite the list of tramites to save
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static void saveTramites(final Context ctx, final List<Tramite> tramite) {
        final SQLiteDatabase db = DbHelper.getInstance(ctx).getWritableDatabase();
        // A null or empty list returns before any transaction starts, and stored rows stay as they
        // were.
        if (tramite == null || tramite.isEmpty()) {
            return;
        }
        try {
            // All inserts share one transaction, so a failure on any Tramite leaves none of the
            // list stored.
            db.beginTransaction();
            Tramite t = null;
            for (int i = 0; i < tramite.size(); i++) {
                t = tramite.get(i);

                int id = t.getId();
                //Parse the category into a string separated by , characters
                String out = "";
                StringBuilder sb = new StringBuilder();
                String[] cat = t.getCat();
                // Categories are joined with commas and the trailing comma is cut off. For example
                // {"A","B"} builds "A,B," and substring(0, 4) gives "A,B". cursorToTramite splits
                // on the same comma, so a category that itself contains a comma is read back as
                // two.
                if (cat != null && cat.length > 0) {
                    for (String s : cat) {
                        sb.append(s).append(",");
                    }
                    out = sb.toString();
                    out = out.substring(0, sb.length() - 1);
                    out = AppUtils.normalizeQuotes(out);
                } else {
                    // With no categories, a localized string from resources is stored in the cat
                    // column.
                    out = ctx.getString(StringIds.categoria_desconocida);
                }
                String title = "";
                if (t.getTitle() != null) {
                    title = AppUtils.normalizeQuotes(t.getTitle());
                }

                //Get the presentation type
                //The flags are stored in the columns appoint, phone, email, f2f, online
                int appoint, phone, email, f2f, online;
                // All five flags start at 0, so a missing presentation array stores every channel
                // as off.
                appoint = phone = email = f2f = online = 0;
                // Indexes 0 to 4 map to appoint, phone, email, f2f and online. A shorter array
                // throws ArrayIndexOutOfBoundsException, and the transaction is then rolled back.
                boolean[] presentacion = t.getPresentacionTramite();
                if (presentacion != null) {
                    if (presentacion[0]) //appoint
                    {
                        appoint = 1;
                    }
                    if (presentacion[1]) //phone
                    {
                        phone = 1;
                    }
                    if (presentacion[2]) //email
                    {
                        email = 1;
                    }
                    if (presentacion[3]) //f2f
                    {
                        f2f = 1;
                    }
                    if (presentacion[4]) //online
                    {
                        online = 1;
                    }
                }
                //Short description
                String sDesc = "";
                // Null text fields are stored as empty strings rather than SQL NULL, so
                // cursorToTramite reads them back as "".
                if (t.getShortDesc() != null) {
                    sDesc = AppUtils.normalizeQuotes(t.getShortDesc());
                }
                //Long description
                String lDesc = "";
                if (t.getLongDesc() != null) {
                    lDesc = AppUtils.normalizeQuotes(t.getLongDesc());
                }
                String security = "";
                if (t.getSecurity() != null) {
                    security = AppUtils.normalizeQuotes(t.getSecurity());
                }
                int idForm = t.getIdForm();
                String externalUrl = "";
                if (t.getExternalUrl() != null) {
                    externalUrl = AppUtils.normalizeQuotes(t.getExternalUrl());
                }
                int state = t.getState();
                int idFormTasas = t.getIdFormTasas();
                int idFormDocs = t.getIdFormDocuments();

                // The arguments follow insertTramite's parameter order, which matches the column
                // order it writes.
                AppHelper.insertTramite(db, id, out, title, appoint, phone, email, f2f, online, sDesc, lDesc, security, idForm, externalUrl, state, idFormTasas, idFormDocs);
            }
            // Success is marked only after every row is inserted. If an exception skips this line,
            // endTransaction rolls the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            // The finally block always ends the transaction and closes the database, even when an
            // exception propagates.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Translate a Tramite from a cursor.
     *
     * @param cursor Cursor with data.
     * @return a Tramite object with the read values.
     */
    public static Tramite cursorToTramite(final Cursor cursor) {
        // Reads columns by index, so the cursor must already be on a row and must list id, cat,
        // title, appoint, phone, email, f2f, online, short_desc, long_desc, security, idform,
        // external_url, state, idform_tasas and idform_docs in that order.
        final Tramite tramite = new Tramite();

        tramite.setId(cursor.getInt(0));
        // Reverses the comma join from saveTramites, turning "A,B" into {"A","B"}. A null cat
        // value throws NullPointerException here, and both callers catch it.
        tramite.setCat(cursor.getString(1).split(","));
        tramite.setTitle(cursor.getString(2));

        // A flag is set only when the stored value is exactly 1. Zero or any other value leaves it
        // false.
        final boolean[] presentacion = new boolean[5];
        if (cursor.getInt(3) == 1) { // appoint
            presentacion[0] = true;
        }
        if (cursor.getInt(4) == 1) { // phone
            presentacion[1] = true;
        }
        if (cursor.getInt(5) == 1) {  // email
            presentacion[2] = true;
        }
        if (cursor.getInt(6) == 1) {  // f2f
            presentacion[3] = true;
        }
        if (cursor.getInt(7) == 1) {  // online
            presentacion[4] = true;
        }
        tramite.setPresentacionTramite(presentacion);

        tramite.setShortDesc(cursor.getString(8));
        tramite.setLongDesc(cursor.getString(9));
        tramite.setSecurity(cursor.getString(10));

        tramite.setIdForm(cursor.getInt(11));
        tramite.setExternalUrl(cursor.getString(12));
        tramite.setState(cursor.getInt(13));
        tramite.setIdFormTasas(cursor.getInt(14));
        tramite.setIdFormDocuments(cursor.getInt(15));
        return tramite;
    }


    /**
     * Filters from the given permission list all ungranted permissions.
     *
     * @param ctx         The context
     * @param permissions An array with several Android permissions.
     * @return A sublist of <code>permissions</code> including only ungranted elements.
     */
    public static String[] filterUngrantedPermissions(final Context ctx, final String[] permissions) {
        // Keeps the input order and logs each missing permission. An empty input gives an empty
        // array.
        final ArrayList<String> notGranted = new ArrayList<>();
        for (final String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.i("PermissionUtils", "Permission not granted: " + permission);
                notGranted.add(permission);
            }
        }
        return notGranted.toArray(new String[notGranted.size()]);
    }

    /**
     * Parses a new JSON object from the given string.
     *
     * @param jsonString The JSON object String to parse, must not be {@code null}.
     * @return The parsed JSON object.
     * @throws ParseException If the string couldn't be parsed to a valid JSON object.
     */
    public static JSONObject parseJsonObject(String jsonString)
            throws ParseException {

        Object jsonEntity;
        try {
            // A minidev parse error is rethrown as java.text.ParseException with offset 0, so
            // callers handle a single exception type.
            jsonEntity = new JSONParser(640).parse(jsonString);
        } catch (net.minidev.json.parser.ParseException e) {
            throw new ParseException("Invalid JSON: " + e.getMessage(), 0);
        }

        // A top-level array, string or number is valid JSON but is still rejected, because only an
        // object is accepted.
        if (!(jsonEntity instanceof JSONObject)) {
            throw new ParseException("JSON entity is not an object", 0);
        }

        return (JSONObject) jsonEntity;
    }

    /**
     * Parses an algorithm from the {@code alg} member of the specified
     * JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The algorithm, {@code null} if not specified.
     * @throws ParseException If the {@code alg} member couldn't be
     *                        parsed to an algorithm.
     */
    public static com.nimbusds.jose.Algorithm parseAlgorithm(final JSONObject jsonObject)
            throws ParseException {

        // containsKey keeps an absent member (null result) apart from a present one. A present alg
        // that is null or not a string makes getString throw ParseException.
        if (jsonObject.containsKey("alg")) {
            // The algorithm is built from the name alone, with a null requirement level.
            return new com.nimbusds.jose.Algorithm(getString(jsonObject, "alg"), null);
        } else {
            return null;
        }
    }

    /**
     * Parses a key ID from the {@code kid} member of the specified
     * JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The key ID, {@code null} if not specified.
     * @throws ParseException If the {@code kid} member couldn't be
     *                        parsed to a key ID.
     */
    public static String parseKeyId(final JSONObject jsonObject)
            throws ParseException {

        // An absent kid yields null, while a present non-string kid throws ParseException.
        if (jsonObject.containsKey("kid")) {
            return getString(jsonObject, "kid");
        } else {
            return null;
        }
    }

    /**
     * Parses a set of key operations from the {@code key_ops} member of
     * the specified JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The set of key operations, {@code null} if not specified.
     * @throws ParseException If the {@code key_ops} member couldn't be
     *                        parsed to a set of key operations.
     */
    public static Set<com.nimbusds.jose.jwk.KeyOperation> parseKeyOps(final JSONObject jsonObject)
            throws ParseException {

        if (jsonObject.containsKey("key_ops")) {
            // getStringList rejects an array holding non-string elements before KeyOperation.parse
            // maps the strings to operations.
            return com.nimbusds.jose.jwk.KeyOperation.parse(getStringList(jsonObject, "key_ops"));
        } else {
            return null;
        }
    }

    /**
     * Parses a key use from the {@code use} member of the specified
     * JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The key use, {@code null} if not specified.
     * @throws ParseException If the {@code use} member couldn't be
     *                        parsed to a key use.
     */
    public static com.nimbusds.jose.jwk.KeyUse parseKeyUse(JSONObject jsonObject)
            throws ParseException {

        if (jsonObject.containsKey("use")) {
            // The use string is passed to KeyUse.parse, and its parse errors reach the caller as
            // ParseException.
            return com.nimbusds.jose.jwk.KeyUse.parse(getString(jsonObject, "use"));
        } else {
            return null;
        }
    }

    /**
     * Parses a list of X.509 certificates from the given JSON array of
     * Base64-encoded DER certificates.
     *
     * @param jsonArray The JSON array to parse. Must not be
     *                  {@code null}.
     * @return The parsed X.509 certificate chain, as a list.
     * @throws ParseException If the JSON array couldn't be parsed to a
     *                        list of X.509 certificates.
     */
    public static List<com.nimbusds.jose.util.Base64> parseCertificateChain(final JSONArray jsonArray)
            throws ParseException {

        // Entries are kept in array order and wrapped as Base64 values. They are not decoded into
        // certificates here.
        final LinkedList<com.nimbusds.jose.util.Base64> x5c = new LinkedList<>();

        for (int i = 0; i < jsonArray.size(); i++) {

            final Object jsonEntity = jsonArray.get(i);

            // Null is checked before the type test so that each error names its own problem. Both
            // messages give the failing element's index, for example "position 2".
            if (jsonEntity == null) {
                throw new ParseException(
                        "The X.509 certificate at position " + i + " must not be null", 0);
            }

            if (!(jsonEntity instanceof String)) {
                throw new ParseException(
                        "The X.509 certificate at position " + i + " must be encoded as a Base64 string", 0);
            }

            // The Base64 wrapper stores the string as given, so malformed content is not detected
            // at this point.
            final com.nimbusds.jose.util.Base64 cert = new com.nimbusds.jose.util.Base64((String) jsonEntity);

            x5c.add(cert);
        }

        return x5c;
    }

    /**
     * Parses an X.509 certificate chain from the {@code x5c} member of
     * the specified JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The X.509 certificate chain parameter, {@code null} if
     * not specified.
     * @throws ParseException If the {@code x5c} member couldn't be
     *                        parsed to an X.509 certificate chain.
     */
    public static List<com.nimbusds.jose.util.Base64> parseX5c(final JSONObject jsonObject)
            throws ParseException {

        if (jsonObject.containsKey("x5c")) {
            // getJsonArray throws ParseException when x5c is present but null or not an array.
            return parseCertificateChain(getJsonArray(jsonObject, "x5c"));
        } else {
            return null;
        }
    }

    /**
     * Parses an X.509 certificate thumbprint from the {@code x5t} member
     * of the specified JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The X.509 certificate thumbprint parameter,
     * {@code null} if not specified.
     * @throws ParseException If the {@code x5t} member couldn't be
     *                        parsed.
     */
    public static com.nimbusds.jose.util.Base64URL parseX5t(final JSONObject jsonObject)
            throws ParseException {

        if (jsonObject.containsKey("x5t")) {
            // The thumbprint string is wrapped as Base64URL without being decoded.
            return new com.nimbusds.jose.util.Base64URL(getString(jsonObject, "x5t"));
        } else {
            return null;
        }
    }

    /**
     * Parses an X.509 certificate URL from the {@code x5u} member of the
     * specified JWK object.
     *
     * @param jsonObject The JSON object to parse, must not be
     *                   {@code null}.
     * @return The X.509 certificate URL parameter, {@code null} if not
     * specified.
     * @throws ParseException If the {@code x5u} member couldn't be
     *                        parsed to an URL.
     */
    public static URI parseX5u(JSONObject jsonObject)
            throws ParseException {

        if (jsonObject.containsKey("x5u")) {
            // getUri turns a malformed URI string into ParseException.
            return getUri(jsonObject, "x5u");
        } else {
            return null;
        }
    }

    /**
     * Converts an int to its 4-byte big-endian representation.
     */
    public static byte[] toBytes(int i) {
        // Each byte is shifted down and masked. For example 0x01020304 gives {1, 2, 3, 4}, and -1
        // gives four 0xFF bytes. The top byte needs no mask, because the unsigned shift and the
        // byte cast keep only its eight bits.
        return new byte[]{(byte) (i >>> 24), (byte) (i >>> 16 & 0xFF), (byte) (i >>> 8 & 0xFF), (byte) (i & 0xFF)};
    }

    /**
     * Sends an intent to launch the Android app settings screen.
     *
     * @param activity the activity from which the app settings will be opened
     */
    public static void openAppSettings(final Activity activity) {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package-scheme URI names this app, so the settings screen opens on its own details
        // page.
        final Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Serializes an object to a string, encoding each half-byte as a letter from 'a' to 'p'.
     *
     * @param objeto Object to serialize
     * @return The encoded string, or an empty string if <code>objeto</code> is <code>null</code>
     * @throws IOException If the object couldn't be serialized
     */
    public static String serializeToHex(final Serializable objeto) throws IOException {
        // A null object gives the empty string, which deserializeFromHex maps back to null.
        String archivoOut = "";
        if (objeto != null) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(objeto);
            // The stream is closed before toByteArray so that all buffered object data has reached
            // the byte array.
            os.close();
            final byte[] byteStream = out.toByteArray();

            final StringBuilder outputStringBuilder = new StringBuilder();
            for (final byte b : byteStream) {
                // Each byte becomes two letters, high nibble first, each nibble 0..15 added to
                // 'a'. For example 0x3C becomes "dm" (3, then 12) and -1 (0xFF) becomes "pp".
                // Masking after the shift drops the sign extension of negative bytes.
                outputStringBuilder.append((char) ('a' + ((b >> 4) & 0x0f)));
                outputStringBuilder.append((char) ('a' + (b & 0x0f)));
            }
            archivoOut = outputStringBuilder.toString();
        }
        return archivoOut;
    }

    /**
     * Deserializes the specified object from its encoded string.
     *
     * @param archivoIn The object's encoded string to deserialize, may be <code>null</code>
     * @return The deserialized object or <code>null</code> if <code>archivoIn</code>
     * was <code>null</code> or an empty string <code>""</code>.
     * @throws IOException            If the object's encoded string was regarded as invalid.
     * @throws ClassNotFoundException If the object's byte stream was regarded as invalid.
     */
    public static Object deserializeFromHex(final String archivoIn)
            throws IOException, ClassNotFoundException {
        if (archivoIn == null || archivoIn.length() == 0) {
            return null;
        }
        // Two letters make one byte, so the array is half the string length. An odd length makes
        // charAt(i + 1) throw StringIndexOutOfBoundsException on the last pair.
        final byte[] streamByte = new byte[archivoIn.length() / 2];
        for (int i = 0; i < archivoIn.length(); i += 2) {
            // 97 is the character code of 'a', so this reverses the offset used by serializeToHex.
            // For example "dm" gives (3 << 4) + 12 = 0x3C. Letters outside 'a'..'p' are not
            // rejected and produce other byte values.
            streamByte[i / 2] = (byte) (((int) archivoIn.charAt(i) - 97) << 4);
            streamByte[i / 2] += (byte) ((int) archivoIn.charAt(i + 1) - 97);
        }
        final ByteArrayInputStream in = new ByteArrayInputStream(streamByte);
        final ObjectInputStream is = new ObjectInputStream(in);
        // The bytes must form a Java serialization stream. A malformed stream raises IOException,
        // and an unknown class raises ClassNotFoundException.
        return is.readObject();
    }

    /**
     * Configures the shared HTTP client to trust the CA certificate read from the given file.
     */
    public static void installTrustedCertificate(String serverHostname, String pathToCertificate) throws SSLException {
        InputStream caInput = null;
        try {
            // Builds an in-memory key store that holds only the certificate at the given path, a
            // trust manager over that store and a TLS context. It then publishes the result
            // through SslConfig.instance and a new OkHttpClient.
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty store, which is needed
            // before entries can be added.
            keyStore.load(null, null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            try {
                caInput = new BufferedInputStream(new FileInputStream(pathToCertificate));
                Certificate ca = cf.generateCertificate(caInput);
                // The certificate is stored under the alias "ca". Trust managers built from this
                // store accept only chains that verify against this one certificate.
                keyStore.setCertificateEntry("ca", ca);
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                SSLContext context = SSLContext.getInstance("TLS");
                // With null key managers and a null random source, the installed providers supply
                // defaults.
                context.init(null, tmf.getTrustManagers(), null);

                SSLSocketFactory socketFactory = context.getSocketFactory();
                // SslConfig.instance is a shared static, so replacing it changes the host and
                // certificate seen by every later reader, including the hostname verifier below.
                SslConfig.instance = new SslConfig(serverHostname,
                        ca,
                        socketFactory);

                OkHttpClient client = new OkHttpClient();

                client.setSslSocketFactory(SslConfig.instance.socketFactory);
                // Hostname checks are delegated to CertHostnameVerifier, which is built from the
                // same SslConfig that holds the socket factory.
                client.setHostnameVerifier(new CertHostnameVerifier(SslConfig.instance));

                AppUtils.httpClient = client;
                // Both cached REST service fields are reset every time the shared client is
                // replaced.
                AppUtils.restService = null;
                AppUtils.authRestService = null;
            } finally {
                // The certificate stream is closed whether or not parsing succeeds, and a failure
                // to close is only logged.
                if (caInput != null) {
                    try {
                        caInput.close();
                    } catch (IOException e) {
                        Logger.error("DNIeLibrary", e);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from a missing file to an unsupported key store type, is wrapped in
            // SSLException. If the failure comes before SslConfig.instance is assigned, the
            // previous client and configuration are left unchanged.
            throw new SSLException(e);
        }
    }

    /**
     * Returns the host of the given URL, or the URL stripped of non-alphanumeric characters if it can't be parsed.
     */
    public static String extractHost(String url) {
        String host;
        try {
            // For a string with no authority, such as "example", getHost returns null without
            // throwing, so the fallback runs only when parsing itself throws.
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            // The fallback keeps only ASCII letters and digits, so "a.b:c" becomes "abc".
            host = url.replaceAll("[^A-Za-z0-9]", "");
        }
        return host;
    }

    /**
     * Checks if debug mode is enabled.
     *
     * @param ctx the context
     * @return true if debug mode is enabled; false otherwise.
     */
    public static boolean isDebugMode(Context ctx) {
        return ctx.getResources().getBoolean(BoolResources.debug);
    }

    /**
     * Checks if the legal warning dialog is enabled.
     *
     * @param ctx the context
     * @return true if the legal warning is enabled; false otherwise.
     */
    public static boolean isLegalWarningEnabled(Context ctx) {
        return ctx.getResources().getBoolean(BoolResources.show_legal_warning_before_tmt);
    }

    /**
     * Checks if the app is running in mock mode.
     *
     * @param ctx the context
     * @return true if mock mode is enabled; false otherwise.
     */
    public static boolean isMockMode(Context ctx) {
        return ctx.getResources().getBoolean(BoolResources.mock);
    }

    /**
     * Gets a required JSON object member of the given type.
     */
    public static <T> T getRequiredMember(final JSONObject jsonObject,
                                          final String memberKey,
                                          final Class<T> clazz)
            throws ParseException {

        // Absence and a null value are reported separately. containsKey is true for a key mapped
        // to null, and get alone can't tell the two apart.
        if (!jsonObject.containsKey(memberKey)) {
            throw new ParseException("Missing JSON object member with key \"" + memberKey + "\"", 0);
        }

        if (jsonObject.get(memberKey) == null) {
            throw new ParseException("JSON object member with key \"" + memberKey + "\" has null value", 0);
        }

        Object object = jsonObject.get(memberKey);

        // isAssignableFrom accepts subclasses, so asking for Object always passes, while a numeric
        // member requested as String fails here.
        if (!clazz.isAssignableFrom(object.getClass())) {
            throw new ParseException("Unexpected type of JSON object member with key \"" + memberKey + "\"", 0);
        }

        // After the check above this cast can't fail; it only gives the value its static type T.
        return clazz.cast(object);
    }

    /**
     * Gets a cipher instance for the specified algorithm/mode/padding
     * transformation.
     *
     * @param transformation The cipher specification, e.g.
     *                       "AES/CBC/PKCS5Padding". Must not be {@code null}.
     * @param jcaProvider    An optional JCA Security Provider, {@code null} if
     *                       not specified.
     * @return The cipher.
     * @throws NoSuchAlgorithmException If the transformation/algorithm
     *                                  is not supported.
     * @throws NoSuchPaddingException   If the padding scheme in the
     *                                  transformation is not supported.
     */
    public static Cipher getCipher(final String transformation, final Provider jcaProvider)
            throws NoSuchAlgorithmException, NoSuchPaddingException {

        // A null provider lets the platform choose the first installed provider that supports the
        // transformation.
        if (jcaProvider == null) {
            return Cipher.getInstance(transformation);
        } else {
            return Cipher.getInstance(transformation, jcaProvider);
        }
    }

    /**
     * Gets a required generic JSON array member.
     *
     * @param jsonObject The parent JSON object to parse, must not be
     *                   {@code null}.
     * @param memberKey  The key of the member to parse, must not be
     *                   empty or {@code null}.
     * @return The JSON array.
     * @throws ParseException If the member couldn't be parsed to a
     *                        JSON array.
     */
    public static JSONArray getJsonArray(final JSONObject jsonObject,
                                         final String memberKey)
            throws ParseException {

        // Delegates to getRequiredMember, so an absent, null or non-array member throws
        // ParseException.
        return getRequiredMember(jsonObject, memberKey, JSONArray.class);

    }

    /**
     * Gets a required generic JSON object member.
     *
     * @param jsonObject The parent JSON object to parse, must not be
     *                   {@code null}.
     * @param memberKey  The key of the member to parse, must not be
     *                   empty or {@code null}.
     * @return The JSON object.
     * @throws ParseException If the member couldn't be parsed to a
     *                        JSON object.
     */
    public static JSONObject getJsonObject(final JSONObject jsonObject,
                                          final String memberKey)
            throws ParseException {

        return getRequiredMember(jsonObject, memberKey, JSONObject.class);
    }

    /**
     * Gets a required generic string member.
     *
     * @param jsonObject The parent JSON object to parse, must not be
     *                   {@code null}.
     * @param memberKey  The key of the member to parse, must not be
     *                   empty or {@code null}.
     * @return The string.
     * @throws ParseException If the member couldn't be parsed to a
     *                        string.
     */
    public static String getString(final JSONObject jsonObject,
                                   final String memberKey)
            throws ParseException {

        // A number or boolean member is not converted to text; it fails the type check instead.
        return getRequiredMember(jsonObject, memberKey, String.class);
    }

    /**
     * Gets a required JSON array member as a list of strings.
     */
    public static List<String> getStringList(final JSONObject jsonObject, final String memberKey)
            throws ParseException {

        // Fails when the member is absent, null or not an array, before any element is examined.
        JSONArray jsonArray = getJsonArray(jsonObject, memberKey);

        String[] array;

        try {
            // Copying into a String[] throws ArrayStoreException at the first non-String element,
            // for example [\"sign\", 1], and that is rethrown as ParseException. Null elements are
            // copied as null without error.
            array = jsonArray.toArray(new String[]{});
        } catch (ArrayStoreException e) {
            throw new ParseException("JSON object member with key \"" + memberKey + "\" is not an array of strings", 0);
        }

        // Arrays.asList returns a fixed-size list backed by the array, so adding to it throws
        // UnsupportedOperationException.
        return Arrays.asList(array);
    }

    /**
     * Fetches the Tramite with the given id from the local database.
     *
     * @param ctx Application context
     * @param id  The Tramite identifier
     * @return The Tramite, or null if it couldn't be read
     */
    public static Tramite findTramiteById(Context ctx, int id) {
        // The queried columns use the same order cursorToTramite reads by index.
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();

        // Array of strings containing the columns
        String[] columns = new String[]{"id", "cat", "title", "appoint", "phone",
                "email", "f2f", "online", "short_desc", "long_desc", "security",
                "idform", "external_url", "state", "idform_tasas", "idform_docs"
        };
        // Specifying the where clause
        String whereClause = "id=" + id;
        // Query the table
        Cursor cursor = db.query(true, "Tramite",
                columns,
                whereClause,
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            Tramite resultado = null;
            // When no row matches, moveToFirst leaves the cursor before the first row,
            // cursorToTramite throws, and the catch below returns null for an unknown id.
            cursor.moveToFirst();
            try {
                resultado = cursorToTramite(cursor);
            } catch (Exception e) {
                Log.getStackTraceString(e);
                // The cursor and the database are closed on both the failure and the success path
                // before returning.
                cursor.close();
                db.close();
                return null;
            }

            cursor.close();
            db.close();
            return resultado;
        }

        db.close();
        return null;
    }

    /**
     * Gets a required URI member.
     *
     * @param jsonObject The parent JSON object to parse, must not be
     *                   {@code null}.
     * @param memberKey  The key of the member to parse, must not be
     *                   empty or {@code null}.
     * @return The URI.
     * @throws ParseException If the member couldn't be parsed to an
     *                        URI.
     */
    public static URI getUri(final JSONObject jsonObject,
                             final String memberKey)
            throws ParseException {

        try {
            // The member must be a string. The URISyntaxException message is carried into a
            // ParseException with offset 0.
            return new URI(getRequiredMember(jsonObject, memberKey, String.class));
        } catch (URISyntaxException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    /**
     * Generates the unsupported JWE algorithm message.
     *
     * @param alg          The algorithm.
     * @param supportedAlgs The supported algorithms. Must not be
     *                     {@code null}.
     * @return The message.
     */
    public static String unsupportedAlgorithmMessage(final JWEAlgorithm alg,
                                                     final Collection<JWEAlgorithm> supportedAlgs) {

        // For example, alg RSA1_5 with supported {RSA-OAEP, A128KW, dir} gives "Unsupported JWE
        // algorithm RSA1_5, must be RSA-OAEP, A128KW or dir".
        return "Unsupported JWE algorithm " + alg + ", must be " + joinOptions(supportedAlgs);
    }

    /**
     * Generates the unsupported encryption method message.
     *
     * @param enc          The encryption method.
     * @param supportedEncs The supported encryption methods. Must not be
     *                     {@code null}.
     * @return The message.
     */
    public static String unsupportedEncryptionMessage(final com.nimbusds.jose.EncryptionMethod enc,
                                                      final Collection<com.nimbusds.jose.EncryptionMethod> supportedEncs) {

        // Uses the same joinOptions wording as the algorithm message, listing the encryption
        // methods with commas and a final "or".
        return "Unsupported JWE encryption method " + enc + ", must be " + joinOptions(supportedEncs);
    }

    /**
     * Gets the bit length of the specified {@code byte} array.
     *
     * @param bytes The {@code byte} array.
     * @return The bit length of the specified {@code byte} array, 0 if it is {@code null}.
     */
    public static int bitLength(final byte[] bytes) {
        // Null counts as zero bits, which bitLengthBytes relies on to produce eight zero bytes.
        if (bytes == null) {
            return 0;
        } else {
            // A 16-byte key gives 128. The int product overflows only for arrays longer than
            // 268435455 bytes.
            return bytes.length * 8;
        }
    }

    /**
     * Gets the bit length of the specified {@code byte} array as an
     * 8-octet big-endian value.
     *
     * @param bytes The {@code byte} array.
     * @return The 8-octet big-endian bit length of the {@code byte}
     * array.
     */
    public static byte[] bitLengthBytes(final byte[] bytes) {
        final int bl = bitLength(bytes);
        // The int is widened to long and written big-endian into 8 bytes. For example, 16 bytes
        // give 128 bits, which is written as {0,0,0,0,0,0,0,(byte)0x80}.
        return ByteBuffer.allocate(8).putLong(bl).array();
    }

    /**
     * Concatenates the specified {@code byte} arrays, skipping {@code null} ones.
     *
     * @param arrays The {@code byte} arrays to concatenate.
     * @return The concatenated {@code byte} array.
     */
    public static byte[] concatenate(final byte[]... arrays) {

        try {
            // Null arrays are skipped rather than failing. For example ({1,2}, null, {3}) gives
            // {1,2,3}, and no arguments give an empty array.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            for (byte[] bytes : arrays) {
                if (bytes != null) {
                    outputStream.write(bytes);
                }
            }

            return outputStream.toByteArray();
        } catch (IOException e) {
            // No I/O
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Generates a new AES/CBC/PKCS5Padding cipher instance.
     *
     * @param aesKey      The AES key. Must not be {@code null}.
     * @param forEncryption If {@code true} the cipher is to be initialised for
     *                      encryption, if {@code false} for decryption.
     * @param iv          The initialisation vector.
     * @param provider    The JCA provider to use, {@code null} if not
     *                    specified.
     * @return The cipher.
     * @throws f If the cipher couldn't be initialised (not supported, invalid
     *           key or algorithm parameters).
     */
    public static Cipher createAesCbcCipher(final SecretKey aesKey,
                                            final boolean forEncryption,
                                            final byte[] iv,
                                            final Provider provider)
            throws JOSEException {

        try {
            // The key's encoded bytes are rewrapped as an AES SecretKeySpec, so the key's own
            // algorithm name is ignored. Its length must still be 16, 24 or 32 bytes for init to
            // succeed.
            Cipher cipher = getCipher("AES/CBC/PKCS5Padding", provider);
            SecretKeySpec aesKeySpec = new SecretKeySpec(aesKey.getEncoded(), "AES");
            // AES/CBC needs a 16-byte IV; any other length makes init fail, and that failure is
            // wrapped below.
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            if (forEncryption) {
                cipher.init(Cipher.ENCRYPT_MODE, aesKeySpec, ivSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, aesKeySpec, ivSpec);
            }

            return cipher;

        } catch (Exception e) {
            // Every setup failure, whether an unknown algorithm, a bad key or a bad IV, becomes
            // one JOSEException with the original exception as its cause.
            throw new JOSEException(e.getMessage(), e);
        }
    }

    /**
     * Generates a new AES/GCM cipher instance with a 128-bit tag.
     *
     * @param aesKey      The AES key. Must not be {@code null}.
     * @param forEncryption If {@code true} the cipher is to be initialised for
     *                      encryption, if {@code false} for decryption.
     * @param iv          The initialisation vector (IV). Must not be {@code null}.
     * @param aad         The AAD data.
     * @return The cipher.
     */
    public static GCMBlockCipher createAesGcmCipher(final SecretKey aesKey,
                                                    final boolean forEncryption,
                                                    final byte[] iv,
                                                    final byte[] aad) {
        AESEngine engine = new AESEngine();
        engine.init(forEncryption, new KeyParameter(aesKey.getEncoded()));
        GCMBlockCipher cipher = new GCMBlockCipher(engine);
        // The parameters give a 128-bit tag, the IV as nonce and aad as associated data. The
        // caller drives processBytes and doFinal. On encryption doFinal appends the tag, and on
        // decryption it checks the tag and throws if it does not match.
        cipher.init(forEncryption, new AEADParameters(new KeyParameter(aesKey.getEncoded()), 128, iv, aad));
        return cipher;
    }

    /**
     * AES/CBC/PKCS5Padding decryption.
     *
     * @param secretKey The AES encryption key. Must not be {@code null}.
     * @param iv        The initialization vector (IV). Must not be
     *                  {@code null}.
     * @param cipherText The cipher text. Must not be {@code null}.
     * @param provider   The JCA provider to use, {@code null} if not
     *                   specified.
     * @return The plain text.
     * @throws f If the decryption failed.
     */
    public static byte[] aesCbcDecrypt(final SecretKey secretKey,
                                       final byte[] iv,
                                       final byte[] cipherText,
                                       final Provider provider)
            throws JOSEException {

        // Setup errors already arrive as JOSEException from createAesCbcCipher, so only doFinal
        // failures are wrapped here.
        Cipher cipher = createAesCbcCipher(secretKey, false, iv, provider);

        try {
            // A wrong key or corrupted cipher text usually shows up as a padding failure in
            // doFinal.
            return cipher.doFinal(cipherText);

        } catch (Exception e) {
            throw new JOSEException(e.getMessage(), e);
        }
    }

    /**
     * AES/CBC/PKCS5Padding encryption.
     *
     * @param secretKey The AES encryption key. Must not be {@code null}.
     * @param iv        The initialization vector (IV). Must not be
     *                  {@code null}.
     * @param plainText The plain text. Must not be {@code null}.
     * @param provider  The JCA provider to use, {@code null} if not
     *                  specified.
     * @return The cipher text.
     * @throws f If the encryption failed.
     */
    public static byte[] aesCbcEncrypt(final SecretKey secretKey,
                                       final byte[] iv,
                                       final byte[] plainText,
                                       final Provider provider)
            throws JOSEException {

        Cipher cipher = createAesCbcCipher(secretKey, true, iv, provider);
        try {

            // PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of plain text give 32 bytes of
            // cipher text, and exactly 16 bytes also give 32.
            return cipher.doFinal(plainText);

        } catch (Exception e) {
            throw new JOSEException(e.getMessage(), e);
        }
    }

    /**
     * Computes an HMAC value.
     *
     * @param secretKey   The HMAC key. Must not be {@code null}.
     * @param input       The input for the HMAC computation. Must not be
     *                   {@code null}.
     * @param jcaProvider An optional JCA security provider, {@code null} if
     *                   not specified.
     * @return The HMAC.
     * @throws f If the HMAC couldn't be computed.
     */
    public static byte[] computeHmac(final SecretKey secretKey,
                                     final byte[] input,
                                     final Provider jcaProvider)
            throws JOSEException {

        Mac mac;
        try {
            if (jcaProvider != null) {
                // The Mac algorithm is taken from the key's own algorithm name. For example, a key
                // named "HmacSHA256" gives a 32-byte result.
                mac = Mac.getInstance(secretKey.getAlgorithm(), jcaProvider);
            } else {
                mac = Mac.getInstance(secretKey.getAlgorithm());
            }
            mac.init(secretKey);
        } catch (NoSuchAlgorithmException e) {
            throw new JOSEException("Unsupported HMAC algorithm: " + e.getMessage(), e);
        } catch (InvalidKeyException e) {
            throw new JOSEException("Invalid HMAC key: " + e.getMessage(), e);
        }

        // The whole input is processed in one update, and doFinal returns the MAC and resets the
        // Mac.
        mac.update(input);

        return mac.doFinal();
    }

    /**
     * Performs a constant time equality check of two byte arrays.
     *
     * @param b1 A {@code byte} array. Must not be {@code null}.
     * @param b2 A {@code byte} array. Must not be {@code null}.
     * @return {@code true} if the {@code byte} arrays are identical,
     * otherwise {@code false}.
     */
    public static boolean constantTimeEquals(final byte[] b1, final byte[] b2) {

        // A length mismatch returns at once, so only the contents of equal-length arrays are
        // compared in constant time.
        if (b1.length != b2.length) {
            return false;
        }

        int result = 0;

        for (int i = 0; i < b1.length; i++) {
            // XOR of equal bytes is 0. OR-ing every difference into result and testing once at the
            // end makes the loop visit every byte instead of stopping at the first mismatch. For
            // example {1,2} vs {1,3} gives 0 | 1 = 1, so the result is false.
            result |= b1[i] ^ b2[i];
        }

        return result == 0;
    }

    /**
     * Checks if at least one of the specified permissions should have a
     * rationale shown before requesting it.
     *
     * @param activity    The activity from which the permission request is to
     *                    be made. Must not be {@code null}.
     * @param permissions The permissions to check for rationale.
     * @return {@code true} if at least one of the permissions must have a
     * rationale explanation displayed, otherwise {@code false}.
     */
    public static boolean shouldShowAnyRationale(final Activity activity, final String[] permissions) {

        // Returns at the first permission that needs a rationale. An empty array returns false.
        for (String perm : permissions) {
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches all Tramite rows from the local database.
     *
     * @param ctx Application context
     * @return List with results
     */
    public static List<Tramite> loadTramites(Context ctx) {
        // The list starts empty and is returned even when nothing can be read, so callers never
        // receive null.
        List<Tramite> tramitList = new ArrayList<Tramite>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();

        // Specifying the columns to get
        String[] columns = new String[]{"id", "cat", "title", "appoint", "phone",
                "email", "f2f", "online", "short_desc", "long_desc", "security", "idform", "external_url", "state", "idform_tasas", "idform_docs"
        };
        // Query the table
        Cursor cursor = db.query(true, "Tramite", columns, null, null, null, null, null, null);
        if (cursor != null) {
            Tramite result;
            // On an empty table moveToFirst leaves no current row, the first cursorToTramite
            // throws, and the outer catch leaves the list empty.
            cursor.moveToFirst();
            try {
                result = cursorToTramite(cursor);
                tramitList.add(result);

                // A row that fails to convert inside the loop is skipped on its own, while the
                // rows after it are still read.
                while (cursor.moveToNext()) {
                    try {
                        result = cursorToTramite(cursor);
                        tramitList.add(result);
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (Exception e) {
                // A failure on the first row ends the whole read, because it happens before the
                // loop starts.
                Log.getStackTraceString(e);
            }
        }
        db.close();
        return tramitList;
    }
}
