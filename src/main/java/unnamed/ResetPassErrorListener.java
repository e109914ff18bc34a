/*
 * Forwards the error from a failed password reset request to the data access layer's listener as a
 * WsTypeResetPass failure, unless that weakly held listener has been collected.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;

public final class ResetPassErrorListener implements Response.ErrorListener {
    final DataAccessLayer dataAccessLayer;

    public ResetPassErrorListener(DataAccessLayer dataAccessLayer) {
        this.dataAccessLayer = dataAccessLayer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null){
            dataAccessLayer.mListenerWeakReference.get().onFail(DataAccessLayer.WS_TYPE.WsTypeResetPass, error);
        }
    }
}
