/*
 * Contract for handling a Retrofit response with its request intent.
 */
package app.util.callback;

import android.content.Intent;

import retrofit.client.Response;

public interface ResponseHandler {
    boolean handleResponse(Intent requestIntent, Response response, String errorMessage);
}
