/*
 * Adds a public FingerprintMarker field to SignTask, set once at construction next to the input
 * and response listener passed up.
 */
package app.signing.tasks;

import app.cert.callbacks.ResponseCallback;
import app.fingerprint.api.FingerprintMarker;

import org.json.JSONObject;

public abstract class ContextualSignTask extends SignTask {

    public FingerprintMarker context;

    public ContextualSignTask(FingerprintMarker context, JSONObject input, ResponseCallback responseListener) {
        super(input, responseListener);
        this.context = context;
    }

}
