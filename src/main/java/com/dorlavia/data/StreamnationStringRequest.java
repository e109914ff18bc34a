/*
 * Volley string request carrying the same bearer token, API version, user agent and device headers
 * as StreamNationRequest. Only the first constructor takes a parameter map. When present, the map
 * is returned from getParams as the form body and also merged into the headers.
 */
package com.dorlavia.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorlavia.CoreNationApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that adds the OAuth token and the API headers.
 */
public class StreamnationStringRequest extends StringRequest {
    private String mApiVersion;

    private Map<String, String> mPutParams;

    public StreamnationStringRequest(int method, String url, Map<String, String> putParams, Response.Listener<String> listener, Response.ErrorListener errorListener, String version) {
        super(method, url, listener, errorListener);
        mPutParams = putParams;
        mApiVersion = version;
    }

    public StreamnationStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String version) {
        super(method, url, listener, errorListener);
        mApiVersion = version;
    }

    /**
     * Without a method argument, StringRequest sends a GET.
     */
    public StreamnationStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String version) {
        super(url, listener, errorListener);
        mApiVersion = version;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token is read on each call, and no token means no Authorization header.
        if (UserSession.sharedInstance().getOAuthToken() != null) {
            headers.put("Authorization", "Bearer " + UserSession.sharedInstance().getOAuthToken());
        }
        headers.put("X-API-Version", mApiVersion);
        headers.put("User-agent", CoreNationApp.getInstance().getUserAgent());
        headers.put("X-Milestone-Device-Id", CoreNationApp.getInstance().getAndroidId());
        headers.put("X-Milestone-Application", CoreNationApp.getInstance().getMilestoneApp());
        if(mPutParams != null){
            // Merged last, so a same-named parameter overrides a standard header, e.g. a parameter
            // named User-agent replaces the app's user agent.
            headers.putAll(mPutParams);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Without a map, the superclass's parameters are used instead.
        return mPutParams != null ? mPutParams : super.getParams();
    }
}
