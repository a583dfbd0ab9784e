/*
 * Adds headers to every outgoing Retrofit request: an API key name and value read from string
 * resources, optionally the stored user id and access token, a fixed browser User-Agent, and a
 * Cache-Control value chosen by the useCache flag. The flags are set by the constructors, but the
 * fields are public and can be changed later.
 */
package b.c.a.a.c.l.headers;

import app.util.AppUtils;

import android.content.Context;

import app.resources.StringIds;

import retrofit.RequestInterceptor;

public class AuthHeaderInterceptor implements RequestInterceptor {

    public Context context;
    public boolean useCache;
    public boolean includeUserCredentials;

    /**
     * This two-argument form never adds the user id or access token headers.
     */
    public AuthHeaderInterceptor(Context context, boolean useCache) {
        this.context = context;
        this.useCache = useCache;
        this.includeUserCredentials = false;
    }

    public AuthHeaderInterceptor(Context context, boolean useCache, boolean includeUserCredentials) {
        this.context = context;
        this.useCache = useCache;
        this.includeUserCredentials = includeUserCredentials;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader(context.getString(StringIds.api_key_header), context.getString(StringIds.api_key));
        if (includeUserCredentials) {
            // The numeric user id is sent as its decimal string.
            request.addHeader("iduser", String.valueOf(AppUtils.getUserId(context)));
            request.addHeader("access_token", AppUtils.getAccessToken(context));
        }
        request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1");
        if (useCache) {
            request.addHeader("Cache-Control", "public, max-age=2592000"); // Cacheado durante un mes
        } else {
            request.addHeader("Cache-Control", "no-cache");
        }
    }
}
