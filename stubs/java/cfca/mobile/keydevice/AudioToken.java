// Stand-in for the vendor's audio-key token entry point (cfca.mobile.keydevice), which no registry serves.
package cfca.mobile.keydevice;

import android.content.Context;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.config.AudioKeyConfig;

/** Starts the audio-jack key: binds the device to the app and loads the SDK's settings. */
public class AudioToken {

    public static void initAudioToken(Context context) throws AudioKeyExcep {
        if (context == null) {
            throw new AudioKeyExcep(1610678273);
        }
        AudioKeyDevice.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AudioKeyConfig.loadProperties(context);
    }
}
