/*
 * Volley string listener; onResponse forwards to handleResponse, whose empty body drops every
 * response.
 */
package unnamed;

import com.android.volley.Response;

/**
 * Ignore a network response
 */
public final class IgnoreResponseListenerD implements Response.Listener<String> {

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    public void handleResponse(String response) {

    }
}
