/*
 * Handles a failed login request by logging its message and reporting a WsTypeLogin failure to the
 * data access layer's listener, if that weakly held listener is still alive.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.UserSession;

public final class LoginErrorListener implements Response.ErrorListener{
    final DataAccessLayer dataAccessLayer;

    public LoginErrorListener(DataAccessLayer dataAccessLayer) {
        this.dataAccessLayer = dataAccessLayer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());
        if(dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null){
            dataAccessLayer.mListenerWeakReference.get().onFail(DataAccessLayer.WS_TYPE.WsTypeLogin, error);
        }

        // Only an HTTP 401 response also removes the stored credentials; other errors, or errors
        // without a network response, keep them.
        if(error != null && error.networkResponse != null && error.networkResponse.statusCode == 401){
            UserSession.sharedInstance().removeCredentials(dataAccessLayer.mContextWeakReference.get());
        }
    }
}
