/*
 * Adds three headers to every request that passes through it: an API key whose header name and
 * value both come from string resources, a fixed User-Agent, and Cache-Control set to no-cache.
 */
package app.ellaro;

import app.certificate.StringRes;

import retrofit.RequestInterceptor;

public class HeaderInterceptor implements RequestInterceptor {

    public final ContextHolder contextHolder;

    public HeaderInterceptor(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader(contextHolder.context.getString(StringRes.cs_api_key_header), contextHolder.context.getString(StringRes.cs_api_key));
        request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:40.0) Gecko/20100101 Firefox/40.1");
        request.addHeader("Cache-Control", "no-cache");
    }
}
