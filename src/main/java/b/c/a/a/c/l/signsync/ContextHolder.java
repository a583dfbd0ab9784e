/*
 * Wraps an Android Context in an object typed as FingerprintMarker, for code that expects a
 * marker.
 */
package b.c.a.a.c.l.signsync;

import android.content.Context;

import app.fingerprint.api.FingerprintMarker;

public class ContextHolder implements FingerprintMarker {

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
