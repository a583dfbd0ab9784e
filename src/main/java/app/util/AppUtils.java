package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.hardware.fingerprint.FingerprintManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.animation.AnimationUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnomex.esigna.mobile.crypto.apirest.services.RestServiceV2;
import com.valnomex.esigna.mobile.crypto.softwarecert.cs.service.CertApi;
import com.valnomex.esigna.mobile.sede.controllers.sederest.RestService;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import a.b.k.q;
import a.t.a.a.a_2;
import a.t.a.a.d_2;
import app.certificate.CardSigner;
import app.certificate.StringRes;
import app.ixsarel.sign.DnieSignController;
import dnie.library.session.DnieLibrary;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.WrappedCryptoException;
import dnie.keychain.KeyChainAdapter;
import app.cert.auth.CsCertificateManager;
import app.cert.auth.DnieManager;
import signing.client.mobile.core.crypto.softwarecert.cs.CsContextSource;
import app.ellaro.HeaderInterceptor;
import app.ellaro.host.ContextSource;
import app.fingerprint.api.FingerprintMarker;
import app.fingerprint.api.Logger;
import app.resources.BoolResources;
import app.resources.StringIds;
import b.c.a.a.c.l.headers.AuthHeaderInterceptor;
import signing.client.mobile.core.sede.controllers.signsync.ContextHolder;
import app.util.AppHelper;
import signing.client.mobile.core.sede.utils.CipherUtils;

public class AppUtils {
    public static CardSigner currentSigner = null;
    public static Method reflectedMethod;
    public static OkHttpClient httpClient;
    public static RestService restService;
    public static RestService authRestService;
    public static boolean sLoaded;

    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray tArray, int valueType,
                                                                  int valueFromId, int valueToId, String propertyName) {
        TypedValue tvFrom = tArray.peekValue(valueFromId);
        boolean hasFrom = (tvFrom != null);
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = tArray.peekValue(valueToId);
        boolean hasTo = (tvTo != null);
        int toType = hasTo ? tvTo.type : 0;
        PropertyValuesHolder returnValue = null;
        // 4 = undefined: color if either value is a color, float otherwise
        if (valueType == 4) {
            valueType = ((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType)))
                    ? 3 : 0;
        }
        boolean floatType = valueType == 0;
        d_2 evaluator = null;
        if (valueType == 2) {
            String fromString = tArray.getString(valueFromId);
            String toString = tArray.getString(valueToId);
            a.g.g.c_2[] nodesFrom = q.s(fromString);
            a.g.g.c_2[] nodesTo = q.s(toString);
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    a.t.a.a.c_2 nodeEvaluator = new a.t.a.a.c_2();
                    if (nodesTo != null) {
                        if (q.f(nodesFrom, nodesTo)) {
                            returnValue = PropertyValuesHolder.ofObject(propertyName,
                                    nodeEvaluator, nodesFrom, nodesTo);
                        } else {
                            throw new InflateException(" Can't morph from " + fromString + " to " +
                                    toString);
                        }
                    } else {
                        returnValue = PropertyValuesHolder.ofObject(propertyName,
                                nodeEvaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    returnValue = PropertyValuesHolder.ofObject(propertyName,
                            new a.t.a.a.c_2(), new Object[]{nodesTo});
                }
            }
        } else {
            evaluator = (valueType == 3) ? d_2.a : null;
            if (floatType) {
                if (hasFrom) {
                    float valueFrom;
                    if (fromType == 5) {
                        valueFrom = tArray.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = tArray.getFloat(valueFromId, 0f);
                    }
                    float valueTo;
                    if (hasTo) {
                        if (toType == 5) {
                            valueTo = tArray.getDimension(valueToId, 0f);
                        } else {
                            valueTo = tArray.getFloat(valueToId, 0f);
                        }
                        returnValue = PropertyValuesHolder.ofFloat(propertyName,
                                valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }

                } else {
                    float valueTo;
                    if (toType == 5) {
                        valueTo = tArray.getDimension(valueToId, 0f);
                    } else {
                        valueTo = tArray.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                if (hasFrom) {
                    int valueFrom;
                    if (fromType == 5) {
                        valueFrom = (int) tArray.getDimension(valueFromId, 0f);
                    } else if (isColorType(fromType)) {
                        valueFrom = tArray.getColor(valueFromId, 0);
                    } else {
                        valueFrom = tArray.getInt(valueFromId, 0);
                    }
                    int valueTo;
                    if (hasTo) {
                        if (toType == 5) {
                            valueTo = (int) tArray.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = tArray.getColor(valueToId, 0);
                        } else {
                            valueTo = tArray.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                    }
                } else {
                    if (hasTo) {
                        int valueTo;
                        if (toType == 5) {
                            valueTo = (int) tArray.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = tArray.getColor(valueToId, 0);
                        } else {
                            valueTo = tArray.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueTo);
                    }
                }
            }
            if (returnValue != null && evaluator != null) {
                returnValue.setEvaluator(evaluator);
            }
        }
        return returnValue;
    }

    public static Animator parseAnimators(Context mContext, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent,
                                          int sequenceOrdering, float pixelSize)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        Animator anim = null;
        ArrayList<Animator> childAnims = null;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth ||
                    type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            boolean gotValues = false;
            String name = parser.getName();
            if (name.equals("objectAnimator")) {
                anim = parseValueAnimator(mContext, res, theme, attrs, new ObjectAnimator(), pixelSize, parser);
            } else if (name.equals("animator")) {
                anim = parseValueAnimator(mContext, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                anim = new AnimatorSet();
                TypedArray array = q.Q(res, theme, attrs, a_2.h);
                // 0 = play together, otherwise sequentially
                int ordering = q.A(array, parser, "ordering", 0, 0);
                parseAnimators(mContext, res, theme, parser, attrs, (AnimatorSet) anim, ordering, pixelSize);
                array.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                PropertyValuesHolder[] values = null;
                ArrayList<PropertyValuesHolder> valuesList = null;
                AttributeSet pathDataAttrs = Xml.asAttributeSet(parser);
                while (true) {
                    int token = parser.getEventType();
                    if (token == XmlPullParser.END_TAG || token == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (token != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }
                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray array = q.Q(res, theme, pathDataAttrs, a_2.i);
                        String propertyName = q.C(array, parser, "propertyName", 3);
                        int valueType = q.A(array, parser, "valueType", 2, 4);
                        ArrayList<Keyframe> keyframes = null;
                        int keyframeType = valueType;
                        // Collect the keyframe children of this holder
                        while (true) {
                            int keyframeToken = parser.next();
                            if (keyframeToken == XmlPullParser.END_TAG || keyframeToken == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            if (parser.getName().equals("keyframe")) {
                                if (keyframeType == 4) {
                                    TypedArray typeArray = q.Q(res, theme, Xml.asAttributeSet(parser), a_2.j);
                                    TypedValue typeValue;
                                    if (!q.I(parser, "value")) {
                                        typeValue = null;
                                    } else {
                                        typeValue = typeArray.peekValue(0);
                                    }
                                    if (typeValue != null && isColorType(typeValue.type)) {
                                        keyframeType = 3;
                                    } else {
                                        keyframeType = 0;
                                    }
                                    typeArray.recycle();
                                }
                                TypedArray keyframeArray = q.Q(res, theme, Xml.asAttributeSet(parser), a_2.j);
                                float fraction = q.z(keyframeArray, parser, "fraction", 3, -1.0F);
                                TypedValue value;
                                if (!q.I(parser, "value")) {
                                    value = null;
                                } else {
                                    value = keyframeArray.peekValue(0);
                                }
                                boolean hasValue = value != null;
                                int frameType;
                                if (keyframeType == 4) {
                                    frameType = (hasValue && isColorType(value.type)) ? 3 : 0;
                                } else {
                                    frameType = keyframeType;
                                }
                                Keyframe keyframe;
                                if (hasValue) {
                                    if (frameType == 0) {
                                        keyframe = Keyframe.ofFloat(fraction, q.z(keyframeArray, parser, "value", 0, 0.0F));
                                    } else if (frameType == 1 || frameType == 3) {
                                        keyframe = Keyframe.ofInt(fraction, q.A(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    keyframe = frameType == 0 ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }
                                int interpolatorId = q.B(keyframeArray, parser, "interpolator", 1, 0);
                                if (interpolatorId > 0) {
                                    keyframe.setInterpolator(AnimationUtils.loadInterpolator(mContext, interpolatorId));
                                }
                                keyframeArray.recycle();
                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList<Keyframe>();
                                    }
                                    keyframes.add(keyframe);
                                }
                                parser.next();
                            }
                        }
                        PropertyValuesHolder pvh = null;
                        int count;
                        if (keyframes != null && (count = keyframes.size()) > 0) {
                            Keyframe firstKeyframe = keyframes.get(0);
                            Keyframe lastKeyframe = keyframes.get(count - 1);
                            float endFraction = lastKeyframe.getFraction();
                            if (endFraction < 1) {
                                if (endFraction < 0) {
                                    lastKeyframe.setFraction(1);
                                } else {
                                    keyframes.add(keyframes.size(), copyKeyframe(lastKeyframe, 1));
                                    ++count;
                                }
                            }
                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0) {
                                if (startFraction < 0) {
                                    firstKeyframe.setFraction(0);
                                } else {
                                    keyframes.add(0, copyKeyframe(firstKeyframe, 0));
                                    ++count;
                                }
                            }
                            Keyframe[] keyframeArray = new Keyframe[count];
                            keyframes.toArray(keyframeArray);
                            // Spread keyframes without a fraction evenly between their neighbours
                            for (int i = 0; i < count; ++i) {
                                Keyframe keyframe = keyframeArray[i];
                                if (keyframe.getFraction() < 0) {
                                    if (i == 0) {
                                        keyframe.setFraction(0);
                                    } else if (i == count - 1) {
                                        keyframe.setFraction(1);
                                    } else {
                                        int startIndex = i;
                                        int endIndex = i;
                                        for (int j = i + 1; j < count - 1; ++j) {
                                            if (keyframeArray[j].getFraction() >= 0) {
                                                break;
                                            }
                                            endIndex = j;
                                        }
                                        float gap = (keyframeArray[endIndex + 1].getFraction() - keyframeArray[startIndex - 1].getFraction()) /
                                                (endIndex - startIndex + 2);
                                        for (int j = startIndex; j <= endIndex; ++j) {
                                            keyframeArray[j].setFraction(keyframeArray[j - 1].getFraction() + gap);
                                        }
                                    }
                                }
                            }
                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
                            if (keyframeType == 3) {
                                pvh.setEvaluator(d_2.a);
                            }
                        }
                        if (pvh == null) {
                            pvh = createPropertyValuesHolder(array, valueType,
                                    0, 1, propertyName);
                        }
                        if (pvh != null) {
                            if (valuesList == null) {
                                valuesList = new ArrayList<PropertyValuesHolder>();
                            }
                            valuesList.add(pvh);
                        }
                        array.recycle();
                    }
                    parser.next();
                }
                if (valuesList != null) {
                    int count = valuesList.size();
                    values = new PropertyValuesHolder[count];
                    for (int i = 0; i < count; ++i) {
                        values[i] = valuesList.get(i);
                    }
                }
                if (values != null && anim != null && (anim instanceof ValueAnimator)) {
                    ((ValueAnimator) anim).setValues(values);
                }
                gotValues = true;
            } else {
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }
            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<Animator>();
                }
                childAnims.add(anim);
            }
        }
        if (parent != null && childAnims != null) {
            Animator[] animsArray = new Animator[childAnims.size()];
            int index = 0;
            for (Animator a : childAnims) {
                animsArray[index++] = a;
            }
            if (sequenceOrdering == 0) {
                parent.playTogether(animsArray);
            } else {
                parent.playSequentially(animsArray);
            }
        }
        return anim;
    }

    public static Keyframe copyKeyframe(Keyframe keyframe, float newFraction) {
        return (keyframe.getType() == float.class) ? Keyframe.ofFloat(newFraction) :
                ((keyframe.getType() == int.class) ? Keyframe.ofInt(newFraction) :
                        Keyframe.ofObject(newFraction));
    }

    public static byte[] decryptWithPassword(String password, byte[] encryptedData) {
        byte[] salt = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            salt = digest.digest(password.getBytes());
        } catch (Exception e) {
            Logger.error("Error building custom salt", e);
        }
        byte[] secretKey;
        try {
            secretKey = deriveKey(password, null, salt, 1000, 256);
        } catch (Exception ex) {
            Logger.error("Error in key derivation and deciphering", ex);
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"));
            return cipher.doFinal(encryptedData);
        } catch (Exception ex) {
            Logger.error("[ECipher]decryptAndDecode: Error al desencriptar ", ex);
        }

        return null;
    }

    public static byte[] deriveKey(String password, String method, byte[] salt, int iterations, int keyLenghtInBits) throws WrappedCryptoException {
        try {
            if (salt == null) {
                try {
                    salt = new byte[20];
                    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
                    random.nextBytes(salt);
                } catch (Exception ex) {
                    Logger.error("Error generando salt", ex);
                }
            }

            if (iterations < 1) {
                iterations = 1000;
            }

            SecretKey key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, keyLenghtInBits));
            return key.getEncoded();
        } catch (Exception ex) {
            Logger.error("Error generando clave derivada", ex);
            throw new WrappedCryptoException(ex);
        }
    }

    public static RestServiceV2 createSignRestService(FingerprintMarker contextHolder) {
        if (contextHolder == null) {
            throw new NullPointerException();
        } else {
            OkHttpClient httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
            httpClient.setWriteTimeout(30L, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60L, TimeUnit.SECONDS);
            OkClient okClient = new OkClient(httpClient);
            Context context = ((ContextHolder) contextHolder).context;
            String baseUrl = AppUtils.getServerConfig(context).getUrlServer().concat(context.getString(StringIds.sign_rest_endpoint));
            RestAdapter.LogLevel logLevel = context.getResources().getBoolean(BoolResources.debug) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
            AuthHeaderInterceptor authHeaderHandler = new AuthHeaderInterceptor(context, false, true);
            Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
            RestAdapter.Builder builder = (new RestAdapter.Builder()).setConverter(new GsonConverter(gson)).setLogLevel(logLevel).setEndpoint(baseUrl).setClient(okClient);
            builder.setRequestInterceptor(authHeaderHandler);
            RestAdapter adapter = builder.build();
            return (RestServiceV2) adapter.create(RestServiceV2.class);
        }
    }

    public static RestService createRestService(Context context, OkHttpClient httpClient, boolean useAuth) {
        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        RestAdapter.Builder builder = (new RestAdapter.Builder()).setEndpoint(AppUtils.getServerConfig(context).getUrlServer() + context.getString(StringIds.rest_endpoint)).setRequestInterceptor(new AuthHeaderInterceptor(context, useAuth)).setConverter(new GsonConverter(gson)).setClient(new OkClient(httpClient));
        if (context.getResources().getBoolean(BoolResources.debug)) {
            builder.setLogLevel(RestAdapter.LogLevel.FULL).setLog(new AndroidLog("esigna"));
        } else {
            builder.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        RestAdapter adapter = builder.build();
        return (RestService) adapter.create(RestService.class);
    }

    public static CertApi createCertApi(ContextSource contextSource) {
        CsContextSource source = (CsContextSource) contextSource;
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(45L, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(45L, TimeUnit.SECONDS);
        httpClient.setReadTimeout(90L, TimeUnit.SECONDS);
        OkClient okClient = new OkClient(httpClient);
        String apiEndpoint = source.context.getString(StringRes.cs_api_endpoint);
        boolean debugMode;
        synchronized (Logger.class) {
            debugMode = Logger.enabled;
        }
        RestAdapter.LogLevel logLevel = debugMode ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
        HeaderInterceptor authHeaderHandler = new HeaderInterceptor(source);
        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        RestAdapter.Builder builder = (new RestAdapter.Builder()).setConverter(new GsonConverter(gson)).setLogLevel(logLevel).setEndpoint(apiEndpoint).setClient(okClient);
        builder.setRequestInterceptor(authHeaderHandler);
        RestAdapter adapter = builder.build();
        return (CertApi) adapter.create(CertApi.class);
    }

    public static String getAccessToken(Context context) {
        SharedPreferences prefs = Statics.getPrefs(context);
        return prefs.getString("accessToken", "");
    }

    public static String buildBasicAuth(String username, String password) {
        if(username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
            String basicAuth = username + ":" + password;
            return "Basic " + Base64.encodeToString(basicAuth.getBytes(), 0);
        } else {
            return null;
        }
    }

    public static synchronized RestService getAuthRestService(Context context) {
        if(authRestService == null) {
            if(httpClient == null) {
                httpClient = new OkHttpClient();
                httpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
                httpClient.setWriteTimeout(60L, TimeUnit.SECONDS);
                httpClient.setReadTimeout(90L, TimeUnit.SECONDS);
            }

            File cacheDirectory = new File(context.getCacheDir(), "responses");

            try {
                Cache cache = new Cache(cacheDirectory, 1048576L);
                httpClient.setCache(cache);
            } catch (IOException ex) {
                context.getResources().getBoolean(BoolResources.debug);
            }

            authRestService = createRestService(context, httpClient, true);
        }

        return authRestService;
    }

    public static int getUserId(Context context) {
        SharedPreferences prefs = Statics.getPrefs(context);
        return prefs.getInt("idUser", -1);
    }

    public static CardSigner selectSignatureProvider(String tipoCertificado, Activity activity) throws FingerprintException {
        int providerType = -1;
        switch (tipoCertificado) {
            case "android":
                providerType = 0;
                break;
            case "cs":
                providerType = 2;
                break;
            case "cert":
                providerType = 1;
                break;
            case "ixsarel":
                providerType = 3;
                break;
            case "dnie3.0":
                providerType = 4;
                break;
            default:
                break;
        }

        // An unknown type keeps the previously selected signer
        switch (providerType) {
            case 0:
                if (KeyChainAdapter.instance == null) {
                    KeyChainAdapter.instance = new KeyChainAdapter(activity);
                }

                currentSigner = KeyChainAdapter.instance;
                break;
            case 1:
                currentSigner = DnieManager.getInstance(activity);
                break;
            case 2:
                if (CsCertificateManager.instance2 == null) {
                    CsCertificateManager.instance2 = new CsCertificateManager(activity);
                }

                currentSigner = CsCertificateManager.instance2;
                break;
            case 3:
                currentSigner = DnieSignController.getInstance(activity);
                break;
            case 4:
                if (DnieLibrary.instance == null) {
                    DnieLibrary.instance = new DnieLibrary(activity);
                }

                currentSigner = DnieLibrary.instance;
        }

        if (currentSigner != null) {
            currentSigner.attachActivity(activity);
        }

        return currentSigner;
    }

    public static String getStoredPassword(Context context) {
        String password = null;

        try {
            String storedKey = Statics.getPrefs(context).getString("p", (String)null);
            if (storedKey != null) {
                password = CipherUtils.decrypt(storedKey, "CHANGE_ME_KEY_16", Statics.getPrefs(context).getString("k", ""));
            }
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        return password;
    }

    public static String getCertificateName(Context context, String tipoCertificado) {
        int certType = -1;
        switch (tipoCertificado) {
            case "android":
                certType = 0;
                break;
            case "cs":
                certType = 3;
                break;
            case "cert":
                certType = 1;
                break;
            case "ixsarel":
                certType = 2;
                break;
            case "dnie3.0":
                certType = 4;
                break;
            default:
                break;
        }

        String certName = "";
        switch (certType) {
            case 0:
                certName = context.getString(StringRes.keychain_certificate_name);
                break;
            case 1:
                certName = context.getString(StringRes.software_certificate_name);
                break;
            case 2:
                certName = context.getString(StringRes.ixsarel_certificate_name);
                break;
            case 3:
                certName = context.getString(StringRes.centralized_sign_certificate_name);
                break;
            case 4:
                certName = context.getString(StringRes.dnie30_certificate_name);
        }

        return certName;
    }

    public static ValueAnimator parseValueAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pixelSize, XmlPullParser parser) throws Resources.NotFoundException {
        TypedArray arrayAnimator = q.Q(res, theme, attrs, a_2.g);
        TypedArray arrayObjectAnimator = q.Q(res, theme, attrs, a_2.k);
        if(anim == null) {
            anim = new ValueAnimator();
        }

        long duration = (long)q.A(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = (long)q.A(arrayAnimator, parser, "startOffset", 2, 0);
        int valueType = q.A(arrayAnimator, parser, "valueType", 7, 4);
        if(q.I(parser, "valueFrom") && q.I(parser, "valueTo")) {
            if(valueType == 4) {
                TypedValue tvFrom = arrayAnimator.peekValue(5);
                boolean hasFrom = tvFrom != null;
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(6);
                boolean hasTo = tvTo != null;
                int toType = hasTo ? tvTo.type : 0;
                if((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType))) {
                    valueType = 3;
                } else {
                    valueType = 0;
                }
            }

            PropertyValuesHolder valuesHolder = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if(valuesHolder != null) {
                anim.setValues(new PropertyValuesHolder[]{valuesHolder});
            }
        }

        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        int repeatCount = q.A(arrayAnimator, parser, "repeatCount", 3, 0);
        anim.setRepeatCount(repeatCount);
        int repeatMode = q.A(arrayAnimator, parser, "repeatMode", 4, 1);
        anim.setRepeatMode(repeatMode);
        if(arrayObjectAnimator != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator)anim;
            String pathData = q.C(arrayObjectAnimator, parser, "pathData", 1);
            if(pathData != null) {
                String propertyXName = q.C(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName = q.C(arrayObjectAnimator, parser, "propertyYName", 3);
                if(propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() + " propertyXName or propertyYName is needed for PathData");
                }

                Path path = q.t(pathData);
                float precision = 0.5F * pixelSize;
                PathMeasure pathMeasure = new PathMeasure(path, false);
                ArrayList contourLengths = new ArrayList();
                contourLengths.add(Float.valueOf(0.0F));
                float totalLength = 0.0F;

                int p;
                do {
                    float measureForTotalLength = pathMeasure.getLength();
                    totalLength += measureForTotalLength;
                    contourLengths.add(Float.valueOf(totalLength));
                } while(pathMeasure.nextContour());

                pathMeasure = new PathMeasure(path, false);
                p = Math.min(100, (int)(totalLength / precision) + 1);
                float[] keyXs = new float[p];
                float[] keyYs = new float[p];
                float[] tmpPosition = new float[2];
                float step = totalLength / (float)(p - 1);
                float distance = 0.0F;
                int contourIndex = 0;

                for(int i = 0; i < p; ++i) {
                    pathMeasure.getPosTan(distance - ((Float)contourLengths.get(contourIndex)).floatValue(), tmpPosition, null);
                    keyXs[i] = tmpPosition[0];
                    keyYs[i] = tmpPosition[1];
                    distance += step;
                    int nextContour = contourIndex + 1;
                    if(nextContour < contourLengths.size() && distance > ((Float)contourLengths.get(nextContour)).floatValue()) {
                        pathMeasure.nextContour();
                        contourIndex = nextContour;
                    }
                }

                PropertyValuesHolder xHolder = null;
                PropertyValuesHolder yHolder = null;
                if(propertyXName != null) {
                    xHolder = PropertyValuesHolder.ofFloat(propertyXName, keyXs);
                }

                if(propertyYName != null) {
                    yHolder = PropertyValuesHolder.ofFloat(propertyYName, keyYs);
                }

                if(xHolder == null) {
                    objectAnimator.setValues(new PropertyValuesHolder[]{yHolder});
                } else if(yHolder == null) {
                    objectAnimator.setValues(new PropertyValuesHolder[]{xHolder});
                } else {
                    objectAnimator.setValues(new PropertyValuesHolder[]{xHolder, yHolder});
                }
            } else {
                objectAnimator.setPropertyName(q.C(arrayObjectAnimator, parser, "propertyName", 0));
            }
        }

        int interpolatorId = q.B(arrayAnimator, parser, "interpolator", 0, 0);
        if(interpolatorId > 0) {
            anim.setInterpolator(AnimationUtils.loadInterpolator(context, interpolatorId));
        }

        arrayAnimator.recycle();
        if(arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }

        return anim;
    }

    public static synchronized RestService getRestService(Context context) {
        if(restService == null) {
            if(httpClient == null) {
                httpClient = new OkHttpClient();
                httpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
                httpClient.setWriteTimeout(60L, TimeUnit.SECONDS);
                httpClient.setReadTimeout(90L, TimeUnit.SECONDS);
            }

            restService = createRestService(context, httpClient, false);
        }

        return restService;
    }

    public static ServerConfig getServerConfig(Context context) {
        ServerConfig serverConfig = new ServerConfig();
        serverConfig.setFormFile(context.getString(StringIds.default_formfile));
        serverConfig.setUrlForm(context.getString(StringIds.base_url_generador_formulario));
        serverConfig.setUrlServer(context.getString(StringIds.base_rest_endpoint));
        serverConfig.setVersionForm(1);
        serverConfig.setVersionAndroid(1);

        try {
            SharedPreferences prefs = Statics.getPrefs(context);
            serverConfig = (ServerConfig)AppHelper.deserializeFromHex(prefs.getString("serverConfig", AppHelper.serializeToHex(serverConfig)));
        } catch (Exception ex) {
            // fall back to the default configuration
        }

        return serverConfig;
    }

    public static boolean hasUser(Context context) {
        SharedPreferences prefs = Statics.getPrefs(context);
        String user = prefs.getString("user", (String)null);
        return user != null;
    }

    public static void clearActivationFailure(Context context) {
        context.getSharedPreferences(context.getPackageName() + ".data", 0).edit().remove("activationFailure").apply();
    }

    public static void storeEncryptedKey(Context mContext, String key){
        try {

            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);
            String cipherRandomKey = Base64.encodeToString(kgen.generateKey().getEncoded(), Base64.DEFAULT).substring(0,16);
            Statics.getPrefsEditor(mContext).putString("p", cipherRandomKey);
            String cipherKey = CipherUtils.encrypt(cipherRandomKey, "CHANGE_ME_KEY_16", key);
            Statics.getPrefsEditor(mContext).putString("k", cipherKey).apply();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }


    public static void saveActivationFailure(Context context, int actFailure) {
        context.getSharedPreferences(context.getPackageName() + ".data", 0).edit().putInt("activationFailure", actFailure).apply();
    }

    public static FingerprintManager getFingerprintManager(Context context) {
        return (FingerprintManager)context.getSystemService(FingerprintManager.class);
    }

    public static void saveUser(Context context, String user, int userId) {
        Statics.getPrefsEditor(context).putString("user", user).putInt("idUser", userId).apply();
    }

    public static boolean isColorType(int type) {
        return type >= 28 && type <= 31;
    }
}
