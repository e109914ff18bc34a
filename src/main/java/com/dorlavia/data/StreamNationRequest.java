/*
 * Volley JSON request that adds the bearer token, API version, user agent and device headers to
 * each call. getHeaders builds the header map afresh from UserSession and CoreNationApp each time,
 * so a token set after the request was created is still sent. An optional parameter map is merged
 * into the headers and returned as the request parameters.
 */
package com.dorlavia.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dorlavia.CoreNationApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request that adds the OAuth token and the API headers.
 */
public class StreamNationRequest extends JsonObjectRequest {
    private String mApiVersion;
    /**
     * Set only by the constructor that takes putParams, and null with the others.
     */
    private Map<String, String> mParams;

    public StreamNationRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String version) {
        super(method, url, jsonRequest, listener, errorListener);
        mApiVersion = version;
    }

    /**
     * Without a method, JsonObjectRequest picks POST for a non-null body and GET for a null one.
     */
    public StreamNationRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String version) {
        super(url, jsonRequest, listener, errorListener);
        mApiVersion = version;
    }

    public StreamNationRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String version, Map<String, String> putParams) {
        super(method, url, jsonRequest, listener, errorListener);
        mApiVersion = version;
        mParams = putParams;
    }

    /**
     * Sets neither the API version nor the parameter map.
     */
    public StreamNationRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean login) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The Authorization header is left out when there is no token.
        if (UserSession.sharedInstance().getOAuthToken() != null) {
            headers.put("Authorization", "Bearer " + UserSession.sharedInstance().getOAuthToken());
        }
        headers.put("X-API-Version", mApiVersion);
        headers.put("User-agent", CoreNationApp.getInstance().getUserAgent());
        headers.put("X-Milestone-Device-Id", CoreNationApp.getInstance().getAndroidId());
        headers.put("X-Milestone-Application", CoreNationApp.getInstance().getMilestoneApp());
        if(mParams!=null){
            // Added last, so a parameter with the same name as a standard header replaces that
            // header's value.
            headers.putAll(mParams);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams != null ? mParams : super.getParams();
    }
}
