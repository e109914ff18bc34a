/*
 * Handler that delivers results posted by the worker threads to the data layer's listener on the
 * thread whose Looper it was created on. A message with a non-null obj is passed to
 * onSuccessOnMainThread with the bundle's treated object; a null obj becomes onFail, unless the
 * request read the cache first and is not offline-only. onThreadFinished is called only when
 * cacheFirst is false, and for movies and TV shows cacheFirst is cleared on the first message, so
 * those lists always report both.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;

import java.io.Serializable;
import java.util.Map;

public class ResultHandler extends Handler {

    final DataAccessLayer dataLayer;
    /**
     * Can change inside handleMessage, so later messages on this handler see the new value.
     */
    private boolean cacheFirst;
    private Map<String,String> params;

    public ResultHandler(DataAccessLayer dataLayer, boolean cacheFirst, Map<String,String> params) {
        super();
        this.dataLayer = dataLayer;
        this.cacheFirst = cacheFirst;
        this.params = params;
    }

    @Override
    public void handleMessage(Message msg) {
        if (dataLayer.mListenerWeakReference==null || dataLayer.mListenerWeakReference.get()==null){
            return;
        }

        if (cacheFirst && (dataLayer.mType == WS_TYPE.WsTypeMovies || dataLayer.mType == WS_TYPE.WsTypeTVShows)){
            cacheFirst = false;
        }

        if(msg.obj!=null){
            Serializable treatedObject = null;
            // peekData returns null instead of creating an empty bundle when none was set.
            Bundle data = msg.peekData();
            if(data!=null){
                treatedObject = data.getSerializable("treatedObject");
            }
            dataLayer.mListenerWeakReference.get().onSuccessOnMainThread(dataLayer.mType, msg.obj, treatedObject, cacheFirst);
        }else{
            boolean offlineOnly = false;
            String offlineOnlyString = null;
            if (params!=null){
                offlineOnlyString = params.get("offline_only");
            }
            if (offlineOnlyString!=null){
                offlineOnly = Boolean.parseBoolean(offlineOnlyString);
            }
            if (cacheFirst && !offlineOnly){
                // results looked up in the cache: the failure is not reported
            }else{
                // The stored error is passed on with the request params attached; a new empty
                // VolleyError is used when none was set.
                if (error==null){
                    error = new VolleyError();
                }
                error.mParams = params;
                dataLayer.mListenerWeakReference.get().onFail(dataLayer.mType,error);
            }
        }

        if (!cacheFirst){
            // the thread is reported as finished only when the results do not come from the cache
            dataLayer.mListenerWeakReference.get().onThreadFinished(dataLayer.mType, params, cacheFirst);
        }


        super.handleMessage(msg);
    }

    /**
     * Failure handed to onFail; a new empty one is created when this is still null.
     */
    public VolleyError error;
}
