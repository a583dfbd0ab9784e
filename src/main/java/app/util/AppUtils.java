/*
 * Holds the app's static helpers. It inflates animators from XML resources into ValueAnimator,
 * ObjectAnimator and AnimatorSet objects, and builds Retrofit REST clients over OkHttp. It also
 * picks a CardSigner for a certificate type, wraps small AES and PBKDF2 routines, reads and writes
 * shared preferences, and styles the toolbar and status bar. Animator inflation starts at
 * parseAnimators, which walks the tags recursively. It hands each animator tag to
 * parseValueAnimator and each propertyValuesHolder block to its keyframe loop. Both fall back to
 * createPropertyValuesHolder for a valueFrom/valueTo pair. The static httpClient, restService and
 * authRestService fields are filled lazily by the synchronized getters and then shared, while
 * currentSigner keeps the signer from the last selectSignatureProvider call.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnomex.esigna.mobile.crypto.apirest.services.RestServiceV2;
import com.valnomex.esigna.mobile.crypto.softwarecert.cs.service.CertApi;
import com.valnomex.esigna.mobile.sede.controllers.sederest.RestService;
import com.valnomex.esigna.mobile.sede.helpers.Statics;
import com.valnomex.esigna.mobile.sede.model.objects.Borrador;
import com.valnomex.esigna.mobile.sede.model.objects.ConfigColors;
import com.valnomex.esigna.mobile.sede.model.objects.ServerConfig;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;
import app.certificate.CardSigner;
import app.certificate.StringRes;
import app.ixsarel.sign.DnieSignController;
import dnie.library.session.DnieLibrary;
import app.fingerprint.error.FingerprintException;
import app.fingerprint.error.WrappedCryptoException;
import dnie.keychain.KeyChainAdapter;
import app.cert.auth.CsCertificateManager;
import app.cert.auth.DnieManager;
import app.ellaro.HeaderInterceptor;
import app.ellaro.host.ContextSource;
import app.fingerprint.api.FingerprintMarker;
import app.fingerprint.api.Logger;
import app.resources.BoolResources;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.util.text.CustomTypefaceSpan;
import b.c.a.a.c.l.headers.AuthHeaderInterceptor;
import b.c.a.a.c.l.signsync.ContextHolder;
import app.util.AppHelper;

/**
 * Utils (for app-specific tasks).
 */
public class AppUtils {
    /**
     * Signer chosen by the last selectSignatureProvider call. It stays null until a known
     * certificate type is selected, and an unknown type leaves the previous signer in place rather
     * than clearing it.
     */
    public static CardSigner currentSigner = null;
    public static Method reflectedMethod;
    /**
     * Shared OkHttp client, created lazily by getRestService or getAuthRestService with 60/60/90
     * second timeouts. getAuthRestService also attaches a response cache to it, and
     * createSignRestService starts from a clone of it when it exists.
     */
    public static OkHttpClient httpClient;
    /**
     * Unauthenticated service, built once by getRestService and then returned on every later call.
     */
    public static RestService restService;
    /**
     * Authenticated service, built once by getAuthRestService with useAuth set to true.
     */
    public static RestService authRestService;
    public static boolean sLoaded;

    // The framework attributes each animator tag is read with (as the vectordrawable library's styleables).
    private static final int[] STYLEABLE_ANIMATOR = {android.R.attr.interpolator, android.R.attr.duration, android.R.attr.startOffset,
            android.R.attr.repeatCount, android.R.attr.repeatMode, android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType};
    /**
     * Index 0 (ordering) is the only attribute parseAnimators reads for a set tag.
     */
    private static final int[] STYLEABLE_ANIMATOR_SET = {android.R.attr.ordering};
    /**
     * Indices as read in parseAnimators: 0 valueFrom, 1 valueTo, 2 valueType, 3 propertyName. That
     * is why createPropertyValuesHolder is called with 0 and 1 for this array.
     */
    private static final int[] STYLEABLE_PROPERTY_VALUES_HOLDER = {android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType, android.R.attr.propertyName};
    /**
     * Indices used by the keyframe loop: 0 value, 1 interpolator, 3 fraction. Peeking index 0
     * gives the raw value type that decides float or color frames.
     */
    private static final int[] STYLEABLE_KEYFRAME = {android.R.attr.value, android.R.attr.interpolator, android.R.attr.valueType, android.R.attr.fraction};
    /**
     * Indices as read in parseValueAnimator: 0 propertyName, 1 pathData, 2 propertyXName, 3
     * propertyYName.
     */
    private static final int[] STYLEABLE_PROPERTY_ANIMATOR = {android.R.attr.propertyName, android.R.attr.pathData, android.R.attr.propertyXName, android.R.attr.propertyYName};

    /**
     * Builds one PropertyValuesHolder from a from/to attribute pair in tArray, given by index.
     * valueType uses the codes found throughout this class: 0 float, 1 int, 2 path data, 3 color,
     * 4 undecided. Either end may be missing, which yields a single-value holder. The result is
     * null when no path string parses, or when neither end exists for the int and color types.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(TypedArray tArray, int valueType,
                                                                  int valueFromId, int valueToId, String propertyName) {
        // peekValue gives null for an absent attribute. hasFrom records that, and fromType stays 0
        // so it never counts as a color.
        TypedValue tvFrom = tArray.peekValue(valueFromId);
        boolean hasFrom = (tvFrom != null);
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = tArray.peekValue(valueToId);
        boolean hasTo = (tvTo != null);
        int toType = hasTo ? tvTo.type : 0;
        PropertyValuesHolder returnValue = null;
        // 4 = undefined: color if either value is a color, float otherwise
        if (valueType == 4) {
            // Example: valueFrom "#FF0000" has a color int type, so the type becomes 3 and the
            // holder blends ARGB channels. Two plain numbers such as 0 and 1.5 resolve to 0, the
            // float type.
            valueType = ((hasFrom && isColorType(fromType)) || (hasTo && isColorType(toType)))
                    ? 3 : 0;
        }
        // Only type 0 takes the float path. Types 1 and 3 both go through the int branch, and 3
        // has the ARGB evaluator attached afterwards.
        boolean floatType = valueType == 0;
        ArgbEvaluator evaluator = null;
        // Path data: both ends are parsed into node arrays and animated with the private
        // PathDataEvaluator instead of a numeric evaluator.
        if (valueType == 2) {
            String fromString = tArray.getString(valueFromId);
            String toString = tArray.getString(valueToId);
            // A missing attribute gives a null string and so null nodes, which the branches below
            // treat as an absent end.
            PathParser.PathDataNode[] nodesFrom = PathParser.createNodesFromPathData(fromString);
            PathParser.PathDataNode[] nodesTo = PathParser.createNodesFromPathData(toString);
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    PathDataEvaluator nodeEvaluator = new PathDataEvaluator();
                    if (nodesTo != null) {
                        // Two ends are accepted only when their node structures can be morphed
                        // into one another. Otherwise inflation stops with an InflateException
                        // naming both strings.
                        if (PathParser.canMorph(nodesFrom, nodesTo)) {
                            returnValue = PropertyValuesHolder.ofObject(propertyName,
                                    nodeEvaluator, nodesFrom, nodesTo);
                        } else {
                            throw new InflateException(" Can't morph from " + fromString + " to " +
                                    toString);
                        }
                    } else {
                        // With only one end parsed, the holder carries a single value. An
                        // ObjectAnimator fills in the other end from the property's current value
                        // when it starts.
                        returnValue = PropertyValuesHolder.ofObject(propertyName,
                                nodeEvaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    returnValue = PropertyValuesHolder.ofObject(propertyName,
                            new PathDataEvaluator(), new Object[]{nodesTo});
                }
            }
        } else {
            // The evaluator is non-null only for color. It is attached after the holder is built,
            // so the plain integer interpolation of ofInt is replaced by per-channel ARGB
            // blending.
            evaluator = (valueType == 3) ? ArgbEvaluator.getInstance() : null;
            if (floatType) {
                if (hasFrom) {
                    float valueFrom;
                    // Dimension values go through getDimension, so units such as dp are converted
                    // to pixels for the device. Other types are read as raw floats.
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = tArray.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = tArray.getFloat(valueFromId, 0f);
                    }
                    float valueTo;
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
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
                    // Only valueTo is present here, so the float holder gets a single value.
                    float valueTo;
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = tArray.getDimension(valueToId, 0f);
                    } else {
                        valueTo = tArray.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                if (hasFrom) {
                    int valueFrom;
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        // Dimensions are truncated to whole pixels, e.g. 10.7px becomes 10.
                        valueFrom = (int) tArray.getDimension(valueFromId, 0f);
                    } else if (isColorType(fromType)) {
                        // getColor returns the packed ARGB int for any color form, e.g. #RGB or
                        // #AARRGGBB, so both ends blend consistently.
                        valueFrom = tArray.getColor(valueFromId, 0);
                    } else {
                        valueFrom = tArray.getInt(valueFromId, 0);
                    }
                    int valueTo;
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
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
                    // With neither end present, the int and color branch leaves returnValue null
                    // and the caller gets no holder.
                    if (hasTo) {
                        int valueTo;
                        if (toType == TypedValue.TYPE_DIMENSION) {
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

    /**
     * Reads animator tags from parser until the end tag at the starting depth, recursing into each
     * set with that set as the parent. objectAnimator, animator and set tags each replace anim. A
     * propertyValuesHolder block attaches its holders to the most recent anim, and any other tag
     * throws. When a parent is given, the collected children are added to it together or in
     * sequence according to sequenceOrdering. The return value is the last animator built at this
     * level.
     */
    public static Animator parseAnimators(Context context, Resources res, Resources.Theme theme, XmlPullParser parser, AttributeSet attrs, AnimatorSet parent,
                                          int sequenceOrdering, float pixelSize)
            throws XmlPullParserException, IOException {
        // The depth at entry marks where this level ends: an END_TAG at that depth or shallower
        // closes the current set. A nested call therefore stops at its own set's end tag.
        int depth = parser.getDepth();
        Animator anim = null;
        ArrayList<Animator> childAnims = null;
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth ||
                    type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            // Text, comments and end tags of children are skipped; only start tags create
            // animators.
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // propertyValuesHolder tags modify the previous animator instead of being a child.
            // gotValues keeps them out of childAnims so the same animator is not added twice.
            boolean gotValues = false;
            String name = parser.getName();
            if (name.equals("objectAnimator")) {
                // Passing a fresh ObjectAnimator makes parseValueAnimator also read the
                // target-property attributes. Null gives a plain ValueAnimator without them.
                anim = parseValueAnimator(context, res, theme, attrs, new ObjectAnimator(), pixelSize, parser);
            } else if (name.equals("animator")) {
                anim = parseValueAnimator(context, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                anim = new AnimatorSet();
                // The ordering is read before recursing, because the nested call advances the
                // parser past this set's children.
                TypedArray array = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_ANIMATOR_SET);
                // 0 = play together, otherwise sequentially
                int ordering = TypedArrayUtils.getNamedInt(array, parser, "ordering", 0, 0);
                // The recursion consumes every child up to this set's end tag and adds them to the
                // new set itself.
                parseAnimators(context, res, theme, parser, attrs, (AnimatorSet) anim, ordering, pixelSize);
                // Recycled only after the ordering has been read; the array must not be used again
                // afterwards.
                array.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                PropertyValuesHolder[] values = null;
                ArrayList<PropertyValuesHolder> valuesList = null;
                // This attribute view follows the parser, so it reads whichever
                // propertyValuesHolder tag the parser is on.
                AttributeSet pathDataAttrs = Xml.asAttributeSet(parser);
                while (true) {
                    // The loop looks at the current event first, so the propertyValuesHolder start
                    // tag that got us here is processed before the parser advances. The first
                    // END_TAG it sees stops it.
                    int token = parser.getEventType();
                    if (token == XmlPullParser.END_TAG || token == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (token != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }
                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray array = TypedArrayUtils.obtainAttributes(res, theme, pathDataAttrs, STYLEABLE_PROPERTY_VALUES_HOLDER);
                        String propertyName = TypedArrayUtils.getNamedString(array, parser, "propertyName", 3);
                        // The default of 4 means undecided. The first keyframe's value may then
                        // settle it.
                        int valueType = TypedArrayUtils.getNamedInt(array, parser, "valueType", 2, 4);
                        ArrayList<Keyframe> keyframes = null;
                        // keyframeType starts as the declared type and, when undecided, is fixed
                        // once by the first keyframe, so all later keyframes in the holder share
                        // it.
                        int keyframeType = valueType;
                        // Collect the keyframe children of this holder
                        while (true) {
                            // Each keyframe's own end tag is consumed by the next() at the bottom
                            // of this block. So the first END_TAG seen here belongs to the holder
                            // and ends collection.
                            int keyframeToken = parser.next();
                            if (keyframeToken == XmlPullParser.END_TAG || keyframeToken == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            if (parser.getName().equals("keyframe")) {
                                // With an undecided type, the first keyframe decides for the whole
                                // holder: a color value gives 3 and anything else, including no
                                // value, gives 0.
                                if (keyframeType == 4) {
                                    TypedArray typeArray = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser), STYLEABLE_KEYFRAME);
                                    TypedValue typeValue;
                                    if (!TypedArrayUtils.hasAttribute(parser, "value")) {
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
                                TypedArray keyframeArray = TypedArrayUtils.obtainAttributes(res, theme, Xml.asAttributeSet(parser), STYLEABLE_KEYFRAME);
                                // -1 marks a missing fraction. Such keyframes get evenly spread
                                // fractions after collection.
                                float fraction = TypedArrayUtils.getNamedFloat(keyframeArray, parser, "fraction", 3, -1.0F);
                                TypedValue value;
                                if (!TypedArrayUtils.hasAttribute(parser, "value")) {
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
                                // A keyframe with a value holds it. One without a value gets only
                                // a fraction and takes its value from the animated property.
                                if (hasValue) {
                                    if (frameType == 0) {
                                        keyframe = Keyframe.ofFloat(fraction, TypedArrayUtils.getNamedFloat(keyframeArray, parser, "value", 0, 0.0F));
                                    } else if (frameType == 1 || frameType == 3) {
                                        // Color frames are stored as ints; the holder gets the
                                        // ARGB evaluator once it is built.
                                        keyframe = Keyframe.ofInt(fraction, TypedArrayUtils.getNamedInt(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    keyframe = frameType == 0 ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }
                                int interpolatorId = TypedArrayUtils.getNamedResourceId(keyframeArray, parser, "interpolator", 1, 0);
                                if (interpolatorId > 0) {
                                    keyframe.setInterpolator(AnimationUtils.loadInterpolator(context, interpolatorId));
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
                            // A last keyframe with no fraction (-1) is moved to 1. One that ends
                            // early, e.g. at 0.6, gets a value-less copy appended at 1, so the
                            // keyframes still span the whole duration.
                            if (endFraction < 1) {
                                if (endFraction < 0) {
                                    lastKeyframe.setFraction(1);
                                } else {
                                    keyframes.add(keyframes.size(), copyKeyframe(lastKeyframe, 1));
                                    ++count;
                                }
                            }
                            float startFraction = firstKeyframe.getFraction();
                            // Likewise a first fraction of -1 becomes 0, and a first keyframe at
                            // e.g. 0.2 gets a copy at 0 inserted before it.
                            if (startFraction != 0) {
                                if (startFraction < 0) {
                                    firstKeyframe.setFraction(0);
                                } else {
                                    keyframes.add(0, copyKeyframe(firstKeyframe, 0));
                                    ++count;
                                }
                            }
                            // count has been raised for each added copy, so the array has exactly
                            // the list's size.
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
                                        // Finds the run of consecutive unset keyframes starting at
                                        // i. The search stops before the last index, which already
                                        // has a fraction by now.
                                        int startIndex = i;
                                        int endIndex = i;
                                        for (int j = i + 1; j < count - 1; ++j) {
                                            if (keyframeArray[j].getFraction() >= 0) {
                                                break;
                                            }
                                            endIndex = j;
                                        }
                                        // Example: set fractions 0.2 and 0.8 around two unset
                                        // frames give a gap of 0.6 / 3 = 0.2, so the unset frames
                                        // become 0.4 and 0.6.
                                        float gap = (keyframeArray[endIndex + 1].getFraction() - keyframeArray[startIndex - 1].getFraction()) /
                                                (endIndex - startIndex + 2);
                                        for (int j = startIndex; j <= endIndex; ++j) {
                                            // Each fraction builds on the one before it, so the
                                            // run must be filled in order.
                                            keyframeArray[j].setFraction(keyframeArray[j - 1].getFraction() + gap);
                                        }
                                    }
                                }
                            }
                            // Keyframes take precedence. The holder's own valueFrom/valueTo
                            // attributes are read only when no keyframe was collected.
                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
                            if (keyframeType == 3) {
                                pvh.setEvaluator(ArgbEvaluator.getInstance());
                            }
                        }
                        if (pvh == null) {
                            // Indices 0 and 1 are valueFrom and valueTo in
                            // STYLEABLE_PROPERTY_VALUES_HOLDER.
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
                    // Moves past the finished holder, so a following sibling holder is read by the
                    // same loop; an end tag stops it.
                    parser.next();
                }
                if (valuesList != null) {
                    int count = valuesList.size();
                    values = new PropertyValuesHolder[count];
                    for (int i = 0; i < count; ++i) {
                        values[i] = valuesList.get(i);
                    }
                }
                // Holders apply only to the most recently built animator, and only when it is a
                // ValueAnimator. setValues replaces any values it already got from its own
                // attributes.
                if (values != null && anim != null && (anim instanceof ValueAnimator)) {
                    ((ValueAnimator) anim).setValues(values);
                }
                gotValues = true;
            } else {
                // Any tag outside the four known names aborts inflation with the offending name.
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }
            // Without a parent nothing is collected, so only the last animator survives as the
            // return value.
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

    /**
     * Makes a value-less keyframe of the same value type at newFraction, used to pad the start or
     * end of a keyframe list. Float and int keep their type and anything else becomes an object
     * keyframe. The copy carries no value and no interpolator.
     */
    public static Keyframe copyKeyframe(Keyframe keyframe, float newFraction) {
        return (keyframe.getType() == float.class) ? Keyframe.ofFloat(newFraction) :
                ((keyframe.getType() == int.class) ? Keyframe.ofInt(newFraction) :
                        Keyframe.ofObject(newFraction));
    }

    /**
     * Decrypts AES/ECB data with a 256-bit key derived from the password by PBKDF2 at 1000
     * iterations. The salt is the password's own SHA-1 digest, so the same password always yields
     * the same key and no salt needs storing. Failures in key derivation or decryption are logged
     * and give null, as does a wrong password whenever it makes the padding check fail.
     */
    public static byte[] decryptWithPassword(String password, byte[] encryptedData) {
        byte[] salt = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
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

    /**
     * Runs PBKDF2 with HMAC-SHA1 over the password and returns the raw key bytes, keyLenghtInBits
     * / 8 of them (256 gives 32 bytes). A null salt is replaced by 20 random bytes, so the key can
     * only be derived again if the caller keeps that salt. Any failure is logged and rethrown as
     * WrappedCryptoException.
     */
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

            // Counts below 1 fall back to 1000, the same count decryptWithPassword passes.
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

    /**
     * Builds a signing-API client for the configured server URL plus sign_rest_endpoint. It uses
     * 30 s connect/write and 60 s read timeouts, keeps JSON field names as declared, and adds
     * headers through an AuthHeaderInterceptor. A null holder throws at once, and the holder must
     * be a ContextHolder or the cast fails.
     */
    public static RestServiceV2 createSignRestService(FingerprintMarker contextHolder) {
        if (contextHolder == null) {
            throw new NullPointerException();
        } else {
            // Same TLS trust (an installed server certificate) as the office's client
            OkHttpClient httpClient = AppUtils.httpClient != null ? AppUtils.httpClient.clone() : new OkHttpClient();
            httpClient.setConnectTimeout(30L, TimeUnit.SECONDS);
            httpClient.setWriteTimeout(30L, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60L, TimeUnit.SECONDS);
            OkClient okClient = new OkClient(httpClient);
            Context context = ((ContextHolder) contextHolder).context;
            String baseUrl = AppUtils.getServerConfig(context).getUrlServer().concat(context.getString(StringIds.sign_rest_endpoint));
            // Full request and response logging is enabled only when the debug boolean resource is
            // true.
            RestAdapter.LogLevel logLevel = context.getResources().getBoolean(BoolResources.debug) ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
            AuthHeaderInterceptor authHeaderHandler = new AuthHeaderInterceptor(context, false, true);
            // IDENTITY naming maps JSON keys to Java field names unchanged.
            Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
            RestAdapter.Builder builder = (new RestAdapter.Builder()).setConverter(new GsonConverter(gson)).setLogLevel(logLevel).setEndpoint(baseUrl).setClient(okClient);
            builder.setRequestInterceptor(authHeaderHandler);
            RestAdapter adapter = builder.build();
            return adapter.create(RestServiceV2.class);
        }
    }

    /**
     * Builds a RestService on the given client for the server URL plus rest_endpoint, passing
     * useAuth to the AuthHeaderInterceptor. When the debug resource is true, full logging goes to
     * Android's log under a fixed tag.
     */
    public static RestService createRestService(Context context, OkHttpClient httpClient, boolean useAuth) {
        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        // The endpoint is read from getServerConfig on every call. Services built after a
        // configuration change use the new server URL, while cached ones keep the URL they were
        // built with.
        RestAdapter.Builder builder = (new RestAdapter.Builder()).setEndpoint(AppUtils.getServerConfig(context).getUrlServer() + context.getString(StringIds.rest_endpoint)).setRequestInterceptor(new AuthHeaderInterceptor(context, useAuth)).setConverter(new GsonConverter(gson)).setClient(new OkClient(httpClient));
        if (context.getResources().getBoolean(BoolResources.debug)) {
            builder.setLogLevel(RestAdapter.LogLevel.FULL).setLog(new AndroidLog("esigna"));
        } else {
            builder.setLogLevel(RestAdapter.LogLevel.NONE);
        }

        RestAdapter adapter = builder.build();
        return adapter.create(RestService.class);
    }

    /**
     * Builds a CertApi client on its own fresh OkHttpClient with 45/45/90 second timeouts, for the
     * cs_api_endpoint string, with HeaderInterceptor supplying headers. contextSource must be an
     * app.ellaro.ContextHolder or the cast fails. Logging follows Logger.enabled instead of the
     * debug resource.
     */
    public static CertApi createCertApi(ContextSource contextSource) {
        app.ellaro.ContextHolder source = (app.ellaro.ContextHolder) contextSource;
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(45L, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(45L, TimeUnit.SECONDS);
        httpClient.setReadTimeout(90L, TimeUnit.SECONDS);
        OkClient okClient = new OkClient(httpClient);
        String apiEndpoint = source.context.getString(StringRes.cs_api_endpoint);
        boolean debugMode;
        // The flag is read while holding Logger's class monitor.
        synchronized (Logger.class) {
            debugMode = Logger.enabled;
        }
        RestAdapter.LogLevel logLevel = debugMode ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE;
        HeaderInterceptor authHeaderHandler = new HeaderInterceptor(source);
        Gson gson = (new GsonBuilder()).setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
        RestAdapter.Builder builder = (new RestAdapter.Builder()).setConverter(new GsonConverter(gson)).setLogLevel(logLevel).setEndpoint(apiEndpoint).setClient(okClient);
        builder.setRequestInterceptor(authHeaderHandler);
        RestAdapter adapter = builder.build();
        return adapter.create(CertApi.class);
    }

    /**
     * Returns an empty string, not null, when no token has been stored.
     */
    public static String getAccessToken(Context context) {
        SharedPreferences prefs = Statics.getPrefs(context);
        return prefs.getString("accessToken", "");
    }

    /**
     * Returns an HTTP Basic header value; e.g. user "a" and password "b" encode "a:b" into "Basic
     * YTpi". Returns null when either part is null or empty.
     */
    public static String buildBasicAuth(String username, String password) {
        if(username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
            String basicAuth = username + ":" + password;
            // NO_WRAP keeps the encoding on one line. The line breaks that Base64.DEFAULT adds
            // would break the header.
            return "Basic " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
        } else {
            return null;
        }
    }

    /**
     * Builds the authenticated service once; the class lock makes concurrent callers share one
     * instance. It also attaches a 1 MiB response cache under the app cache's responses folder to
     * the shared httpClient. A service that getRestService built on the same client sees that
     * cache too.
     */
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
                // 1048576 bytes is 1 MiB.
                Cache cache = new Cache(cacheDirectory, 1048576L);
                httpClient.setCache(cache);
            } catch (Exception ex) {
                context.getResources().getBoolean(BoolResources.debug);
            }

            authRestService = createRestService(context, httpClient, true);
        }

        return authRestService;
    }

    /**
     * Returns -1 when no user id has been stored; saveUser writes this key.
     */
    public static int getUserId(Context context) {
        SharedPreferences prefs = Statics.getPrefs(context);
        return prefs.getInt("idUser", -1);
    }

    /**
     * Maps a certificate type string to a signer, creates or reuses its instance, stores it in
     * currentSigner and attaches the activity to it. The numeric codes differ from
     * getCertificateName's, e.g. "cs" is 2 here but 3 there. A null type throws
     * NullPointerException from the string switch.
     */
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
                // The keychain, cs and dnie3.0 signers are created once and kept in static
                // instance fields of their classes. cert and ixsarel come from getInstance.
                if (KeyChainAdapter.instance == null) {
                    KeyChainAdapter.instance = new KeyChainAdapter(activity);
                }

                currentSigner = KeyChainAdapter.instance;
                break;
            case 1:
                currentSigner = DnieManager.getInstance(activity);
                break;
            case 2:
                if (CsCertificateManager.csInstance == null) {
                    CsCertificateManager.csInstance = new CsCertificateManager(activity);
                }

                currentSigner = CsCertificateManager.csInstance;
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

        // attachActivity runs on every call, even when an unknown type kept an older signer, so a
        // non-null signer is bound to the activity passed last.
        if (currentSigner != null) {
            currentSigner.attachActivity(activity);
        }

        return currentSigner;
    }

    /**
     * Reverses storeEncryptedKey: "p" holds the random key, and "k" the ciphertext, which is
     * decrypted with that key and a fixed IV string. Returns null when no key is stored or
     * decryption fails.
     */
    public static String getStoredPassword(Context context) {
        String password = null;

        try {
            String storedKey = Statics.getPrefs(context).getString("p", null);
            if (storedKey != null) {
                password = decrypt(storedKey, "CHANGE_ME_KEY_16", Statics.getPrefs(context).getString("k", ""));
            }
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        return password;
    }

    /**
     * Returns the display name for a certificate type, or an empty string for an unknown type. The
     * intermediate codes are local to this method and do not match selectSignatureProvider's.
     */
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

    /**
     * Fills a ValueAnimator, or the passed ObjectAnimator, from the current tag's attributes:
     * duration (default 300 ms), start offset, repeat count and mode, interpolator and the
     * valueFrom/valueTo pair. An ObjectAnimator also gets either a property name or a pathData
     * motion path, split into X and Y float holders. pixelSize sets how finely that path is
     * sampled.
     */
    public static ValueAnimator parseValueAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs, ValueAnimator anim, float pixelSize, XmlPullParser parser) throws Resources.NotFoundException {
        TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_ANIMATOR);
        // Only an objectAnimator (passed in) reads the object attributes; a plain animator has none.
        TypedArray arrayObjectAnimator = anim != null ? TypedArrayUtils.obtainAttributes(res, theme, attrs, STYLEABLE_PROPERTY_ANIMATOR) : null;
        if(anim == null) {
            anim = new ValueAnimator();
        }

        // Indices are positions in STYLEABLE_ANIMATOR: 1 duration, 2 startOffset, 7 valueType.
        long duration = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "duration", 1, 300);
        long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "startOffset", 2, 0);
        int valueType = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "valueType", 7, 4);
        // Values are read only when both ends are given. An animator with a single end gets no
        // values from this block.
        if(TypedArrayUtils.hasAttribute(parser, "valueFrom") && TypedArrayUtils.hasAttribute(parser, "valueTo")) {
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

            // The empty property name is a placeholder. For an ObjectAnimator, setPropertyName
            // below renames it or the pathData holders replace it.
            PropertyValuesHolder valuesHolder = createPropertyValuesHolder(arrayAnimator, valueType, 5, 6, "");
            if(valuesHolder != null) {
                anim.setValues(new PropertyValuesHolder[]{valuesHolder});
            }
        }

        anim.setDuration(duration);
        anim.setStartDelay(startDelay);
        int repeatCount = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatCount", 3, 0);
        anim.setRepeatCount(repeatCount);
        // The default of 1 is ValueAnimator.RESTART; 2 is REVERSE.
        int repeatMode = TypedArrayUtils.getNamedInt(arrayAnimator, parser, "repeatMode", 4, 1);
        anim.setRepeatMode(repeatMode);
        if(arrayObjectAnimator != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator)anim;
            String pathData = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "pathData", 1);
            if(pathData != null) {
                String propertyXName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyXName", 2);
                String propertyYName = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyYName", 3);
                // At least one target name is needed, since the sampled coordinates must be
                // written to some property.
                if(propertyXName == null && propertyYName == null) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() + " propertyXName or propertyYName is needed for PathData");
                }

                Path path = PathParser.createPathFromPathData(pathData);
                // Samples are spaced about half a pixel apart, e.g. pixelSize 2.0 gives a
                // precision of 1.0.
                float precision = 0.5F * pixelSize;
                PathMeasure pathMeasure = new PathMeasure(path, false);
                ArrayList<Float> contourLengths = new ArrayList<>();
                contourLengths.add(0.0F);
                float totalLength = 0.0F;

                int numPoints;
                // Sums the lengths of all contours and records the cumulative length at each
                // contour boundary. E.g. contours of 30 and 20 give the list [0, 30, 50] and a
                // total of 50.
                do {
                    float measureForTotalLength = pathMeasure.getLength();
                    totalLength += measureForTotalLength;
                    contourLengths.add(totalLength);
                } while(pathMeasure.nextContour());

                // A new PathMeasure restarts at the first contour, because the measuring loop has
                // already advanced through all of them.
                pathMeasure = new PathMeasure(path, false);
                // Caps the sample count at 100; e.g. a 30-unit path at precision 1.0 gives 31
                // points, while a 500-unit path stops at 100.
                numPoints = Math.min(100, (int)(totalLength / precision) + 1);
                float[] keyXs = new float[numPoints];
                float[] keyYs = new float[numPoints];
                float[] tmpPosition = new float[2];
                // Even steps put the first sample at distance 0 and the last at totalLength.
                float step = totalLength / (float)(numPoints - 1);
                float distance = 0.0F;
                int contourIndex = 0;

                for(int i = 0; i < numPoints; ++i) {
                    // Subtracting where the current contour starts turns the overall distance into
                    // a distance along that contour.
                    pathMeasure.getPosTan(distance - contourLengths.get(contourIndex), tmpPosition, null);
                    keyXs[i] = tmpPosition[0];
                    keyYs[i] = tmpPosition[1];
                    distance += step;
                    int nextContour = contourIndex + 1;
                    // Once the distance passes the next boundary, sampling moves on to the next
                    // contour.
                    if(nextContour < contourLengths.size() && distance > contourLengths.get(nextContour)) {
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

                // Only the names that were given get holders; the earlier check guarantees at
                // least one of them exists.
                if(xHolder == null) {
                    objectAnimator.setValues(new PropertyValuesHolder[]{yHolder});
                } else if(yHolder == null) {
                    objectAnimator.setValues(new PropertyValuesHolder[]{xHolder});
                } else {
                    objectAnimator.setValues(new PropertyValuesHolder[]{xHolder, yHolder});
                }
            } else {
                // Without pathData the animator targets a single propertyName, which renames the
                // holder set from valueFrom/valueTo.
                objectAnimator.setPropertyName(TypedArrayUtils.getNamedString(arrayObjectAnimator, parser, "propertyName", 0));
            }
        }

        // A resource id of 0 means no interpolator was given, so the animator keeps its default.
        int interpolatorId = TypedArrayUtils.getNamedResourceId(arrayAnimator, parser, "interpolator", 0, 0);
        if(interpolatorId > 0) {
            anim.setInterpolator(AnimationUtils.loadInterpolator(context, interpolatorId));
        }

        // Both arrays are recycled only after their last read.
        arrayAnimator.recycle();
        if(arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }

        return anim;
    }

    /**
     * Builds the unauthenticated service once, creating the shared client if getAuthRestService
     * has not. If this runs first, the client has no response cache until getAuthRestService adds
     * one.
     */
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

    /**
     * Builds default settings from string resources, then replaces them with the hex-serialized
     * ServerConfig stored under "serverConfig". The defaults, serialized through AppHelper, are
     * the fallback value, so a missing key gives back an equivalent default object. A failed
     * deserialization leaves the defaults object in place.
     */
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

    /**
     * Returns true once any user string is stored, even an empty one.
     */
    public static boolean hasUser(Context context) {
        SharedPreferences prefs = Statics.getPrefs(context);
        String user = prefs.getString("user", null);
        return user != null;
    }

    /**
     * Uses the preferences file named after the package with a ".data" suffix, the same file
     * saveActivationFailure writes.
     */
    public static void clearActivationFailure(Context context) {
        context.getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE).edit().remove("activationFailure").apply();
    }

    /**
     * Generates a random AES key and keeps its first 16 Base64 characters as a key string under
     * "p". It then stores key, encrypted with that string, under "k" for getStoredPassword to
     * reverse. Failures are swallowed.
     */
    public static void storeEncryptedKey(Context context, String key){
        try {

            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);
            // A 128-bit key encodes to 24 Base64 characters, so the cut always fits. The 16 ASCII
            // characters give the 16-byte key that encrypt needs.
            String cipherRandomKey = Base64.encodeToString(kgen.generateKey().getEncoded(), Base64.DEFAULT).substring(0,16);
            Statics.getPrefsEditor(context).putString("p", cipherRandomKey);
            String cipherKey = encrypt(cipherRandomKey, "CHANGE_ME_KEY_16", key);
            Statics.getPrefsEditor(context).putString("k", cipherKey).apply();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }


    /**
     * Stores the value under activationFailure in the file that clearActivationFailure clears.
     */
    public static void saveActivationFailure(Context context, int actFailure) {
        context.getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE).edit().putInt("activationFailure", actFailure).apply();
    }

    /**
     * The class-based service lookup, like FingerprintManager itself, needs API 23.
     */
    public static FingerprintManager getFingerprintManager(Context context) {
        return context.getSystemService(FingerprintManager.class);
    }

    /**
     * Both values go in one apply, so hasUser and getUserId see them change together.
     */
    public static void saveUser(Context context, String user, int userId) {
        Statics.getPrefsEditor(context).putString("user", user).putInt("idUser", userId).apply();
    }

    /**
     * Color types run from TYPE_FIRST_COLOR_INT to TYPE_LAST_COLOR_INT, which covers the
     * #AARRGGBB, #RRGGBB, #ARGB and #RGB resource forms.
     */
    public static boolean isColorType(int type) {
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Public static flag with no reads or writes in this class.
     */
    public static boolean isInitialized = false;

    /**
     * Return a folder under the application-level folder.
     *
     * @param context Context.
     * @param name Name for the subfolder.
     * @return File object for the path, or null if it could not be created.
     */
    public static File getAppFolder(Context context, String name) {

        // Try the folder on external storage
        File folder = new File(Environment.getExternalStorageDirectory(), context.getString(StringIds.files_folder_name));
        // Tries external storage first, then the internal files folder. Returns null only when
        // neither path exists nor can be created. A plain file already at the path also passes the
        // exists() check.
        File result = new File(folder, name);

        // mkdirs also creates missing parent folders and returns false when the path cannot be
        // created, e.g. without external storage access.
        if (result.exists() || result.mkdirs())
            return result;

        // Fall back to the internal files folder.
        folder = new File(context.getFilesDir(), context.getString(StringIds.files_folder_name));
        result = new File(folder, name);

        // The same check against internal storage, which lies inside the app's own files folder.
        if (result.exists() || result.mkdirs())
            return result;

        return null;
    }

    /**
     * Key and IV are the UTF-8 bytes of the strings. AES needs a 16, 24 or 32 byte key and CBC a
     * 16 byte IV, otherwise init fails. Any failure, including bad Base64 or bad padding, returns
     * null.
     */
    public static String decrypt(String key, String iv, String encrypted) {
        try {
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec key_spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key_spec, iv_spec);
            byte[] decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            // Decodes the bytes with the platform default charset, matching the getBytes call in
            // encrypt.
            return new String(decrypted);
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        return null;
    }

    /**
     * Uses the same key and IV rules as decrypt and returns null on any failure.
     */
    public static String encrypt(String key, String iv, String data) {
        try {
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec key_spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key_spec, iv_spec);

            byte[] encrypted = cipher.doFinal(data.getBytes());
            // Base64.DEFAULT breaks long output into lines; decrypt accepts that form.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            Log.getStackTraceString(ex);
        }

        return null;
    }

    /**
     * Null input yields an empty string, never null.
     */
    public static String normalizeQuotes(String value) {
        if (value != null)
            return value.replaceAll("'", "\"").replaceAll("'", "\"");

        return "";
    }

    /**
     * The result carries a leading dot, e.g. "application/pdf" gives ".pdf". When the type is
     * unknown, def is returned as given, with no dot added.
     */
    public static String getExtensionFromMime(String mime, String def) {
        // MimeTypeMap returns null for types it does not know, which sends the call to the def
        // fallback.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

        if (extension != null)
            return "." + extension;

        return def;
    }

    public static String getApiLanguage(Context context) {
        // Se usa el idioma por defecto de la API
        return context.getString(StringIds.idioma_api);
    }

    /**
     * Returns null when no MIME type is known for the URL's extension.
     */
    public static String getMimeTypeFromUrl(String url) {
        // The URL is percent-encoded before the extension is taken. An empty or unrecognised
        // extension leaves mime null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(url));
        String mime = null;

        if (extension != null)
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return mime;
    }

    /**
     * A network that is still connecting also counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no active network the info is null; the exception this raises is swallowed and
            // false is returned.
            available = activeNetwork.isConnectedOrConnecting();
        } catch (Exception ignore) {
        }

        return available;
    }

    // Short hash built from parts of the MD5 hex digest.
    public static String md5Hash(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(key.getBytes());
        byte[] digest = m.digest();
        StringBuilder hexString = new StringBuilder();

        for (byte d : digest) {
            // Adding 0x100 forces three hex digits, and dropping the first leaves a zero-padded
            // pair. For example, byte 0x0A gives 266, then "10a", then "0a".
            hexString.append(Integer.toString((d & 0xFF) + 0x100,16).substring(1));
        }

        String hash = hexString.toString();
        // The 32-character hex digest is cut to characters 0-6 and 23-30, giving a 15-character
        // result.
        hash = hash.substring(0, 7) + hash.substring(23, 31);

        return hash;
    }

    public static void setStyledTitle(Activity activity, String text) {
        // With the custom_font flag the whole title is spanned with the configured normal
        // typeface; otherwise plain text is set.
        if (activity.getResources().getBoolean(BoolResources.custom_font)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            Typeface font = Statics.getTypeface(
                    activity.getApplicationContext(),
                    activity.getApplicationContext().getString(StringIds.typeface_normal));

            // The span covers the whole text. INCLUSIVE_EXCLUSIVE extends it only to text inserted
            // at its start.
            ssb.setSpan(new CustomTypefaceSpan("sans", font), 0, text.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            activity.setTitle(ssb);
        } else {
            activity.setTitle(text);
        }
    }

    public static void setCleanCache(Context context, boolean value) {
        SharedPreferences.Editor editor = Statics.getPrefsEditor(context);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.putBoolean("cleanCache", value).commit();
    }

    /**
     * Removes the local data kept for a draft once it has been submitted (its pending extra
     * documents), keyed by the draft's idLoc when anonymous or by its server id otherwise. Uses the
     * shared preferences editor, which the submission callbacks have already opened.
     */
    public static void removeBorrador(String idBorrador) {
        // The key is ADICIONALES_PREFERENCE with the id appended. Statics.dataPrefsEditor must
        // already be set when this runs, or the call throws.
        Statics.dataPrefsEditor.remove(Borrador.ADICIONALES_PREFERENCE + idBorrador).apply();
    }

    /**
     * Styles the activity's toolbar with the configured primary colour and installs it as the
     * support action bar. It shows the up arrow when asked, tints the status bar a darker shade
     * and sets the title. The layout must contain the ViewIds.toolbar view, or toolbar is null and
     * setBackgroundColor throws.
     */
    public static void setupToolbar(AppCompatActivity activity, String title, boolean shouldGoBack) {

        // Initialize Toolbar
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);

        // One colour drives both the toolbar background and the darker status bar set below.
        int primaryColor = ConfigColors.getPrimaryOrDefault(activity, getServerConfig(activity).getColors());

        toolbar.setBackgroundColor(primaryColor);

        // Install the toolbar as the support action bar through the activity's delegate
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();

        // The up button is shown only if an action bar exists and shouldGoBack is set.
        if (actionBar != null && shouldGoBack) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Window window = activity.getWindow();

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        float[] hsv = new float[3];
        // The status bar colour only takes effect while the window draws system bar backgrounds,
        // so the flag is added first.
        Color.colorToHSV(primaryColor, hsv);
        // Scaling the value by 0.8 darkens the colour and keeps hue and saturation, e.g. V 1.0
        // becomes 0.8.
        hsv[2] *= 0.8f; // value component
        // setStatusBarColor needs API 21 or later.
        window.setStatusBarColor(Color.HSVToColor(hsv));

        // Title
        AppUtils.setStyledTitle(activity, title);
    }

    /**
     * Interpolates path data between two morphable node arrays (the evaluator of animated pathData values).
     */
    private static class PathDataEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
        /**
         * Reused output buffer: each evaluate call overwrites and returns this same array, so a
         * caller must not keep an earlier result.
         */
        private PathParser.PathDataNode[] mNodeArray;

        @Override
        public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startPathData, PathParser.PathDataNode[] endPathData) {
            // A fresh deep copy is made on first use, or when the start data no longer matches the
            // buffer's structure.
            if (mNodeArray == null || !PathParser.canMorph(mNodeArray, startPathData)) {
                mNodeArray = PathParser.deepCopyNodes(startPathData);
            }
            // Example: at fraction 0.5 each path parameter becomes the midpoint of its start and
            // end values.
            PathParser.interpolatePathDataNodes(mNodeArray, startPathData, endPathData, fraction);
            return mNodeArray;
        }
    }
}
