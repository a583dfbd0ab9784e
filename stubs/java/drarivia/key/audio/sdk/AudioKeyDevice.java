// Stand-in for the audio-key SDK's native device bridge (libAudioPass2003 through JNI), which no registry
// serves and which cannot run on a JVM.
package drarivia.key.audio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Properties;

/**
 * The audio-jack key device as the SDK's Java code sees it. No key answers on the jack here: the
 * demodulator finds no frame in what is recorded, so a read ends in the SDK's time-out; the
 * settings are the SDK defaults and the configuration-file key is derived from the package name.
 */
public class AudioKeyDevice {
    /** The app context the device was started with (by AudioToken). */
    public static Context context;

    static final int ERR_DATA_INCOMPLETE = 0x20020003;
    static final int ERR_NO_HEADER = 0x20020004;

    /**
     * Demodulates recorded PCM into a reply frame in out/outLen. Returns 0 with a frame,
     * ERR_DATA_INCOMPLETE while a signal is heard without a whole frame, ERR_NO_HEADER on silence.
     */
    public static int native_method_1(byte[] in, int n, int protoInfo, byte[] out, int[] outLen) {
        for (int i = 0; i < n; i++) {
            if (in[i] != 0) {
                return ERR_DATA_INCOMPLETE;
            }
        }
        return ERR_NO_HEADER;
    }

    /** Fills the built-in settings (none: the SDK defaults apply) and the configuration-file key. */
    public static void native_method_2(Properties props, byte[] key16) {
        String seed = context != null ? context.getPackageName() : AudioKeyDevice.class.getName();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            System.arraycopy(digest, 0, key16, 0, Math.min(key16.length, digest.length));
        } catch (NoSuchAlgorithmException e) {
            Arrays.fill(key16, (byte) 0);
        }
    }

    /** Switches the device to its alternative signal level (setting conf4=2); nothing to do without a device. */
    public static void native_method_3() {
    }

    /** Shows a message to the user on the main thread. */
    public static void toastOnUIThread(final String message) {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
