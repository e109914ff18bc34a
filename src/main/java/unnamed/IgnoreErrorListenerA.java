/*
 * Volley error listener whose callback has an empty body, so errors are dropped.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Ignore an error
 */
public final class IgnoreErrorListenerA implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
