/*
 * Reports a successful password reset to the data access layer's weakly held listener, if it is
 * still alive.
 */
package unnamed;

import com.android.volley.Response;
import com.dorlavia.data.DataAccessLayer;

public final class ResetPassResponseListener implements Response.Listener<String>{
    final DataAccessLayer dataAccessLayer;

    public ResetPassResponseListener(DataAccessLayer dataAccessLayer) {
        this.dataAccessLayer = dataAccessLayer;
    }

    @Override
    public void onResponse(String response) {
        handleResetPassResponse(response);
    }

    public void handleResetPassResponse(String response) {
        // The reply body is ignored, and both result arguments are null.
        if(dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null){
            dataAccessLayer.mListenerWeakReference.get().onSuccessOnMainThread(DataAccessLayer.WS_TYPE.WsTypeResetPass, null, null, false);
        }
    }
}
