/*
 * Wraps an Android Context behind ContextSource; HeaderInterceptor reads resource strings through
 * it.
 */
package app.ellaro;

import android.content.Context;

import app.ellaro.host.ContextSource;

public class ContextHolder implements ContextSource {

    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
