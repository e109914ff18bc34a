/*
 * Parses a network JSON response on a worker thread with the data layer's parseData, lets the
 * listener post-process the result, then posts both to a ResultHandler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class JsonParseThread extends Thread {
    final DataAccessLayer dataLayer;
    ResultHandler resultHandler;
    JSONObject json;
    Map<String,String> params;

    public JsonParseThread(DataAccessLayer dataLayer, ResultHandler resultHandler, JSONObject jsonObject, Map<String,String> params){
        super();
        this.dataLayer = dataLayer;
        this.resultHandler = resultHandler;
        this.json = jsonObject;
        this.params = params;
    }

    @Override
    public void run() {
        // A null type or JSON ends the thread with no message sent.
        if (dataLayer.mType==null || json==null){
            return;
        }

        // Checked before parsing so no work is done once the listener is gone.
        if (dataLayer.mListenerWeakReference==null || dataLayer.mListenerWeakReference.get()==null)
            return;

        Object returnObj = dataLayer.parseData(json,params);
        // Read again because the weak reference may be cleared while parseData runs.
        DataAccessLayerListener listener = dataLayer.mListenerWeakReference==null ? null : dataLayer.mListenerWeakReference.get();
        if (listener==null){
            return;
        }

        Object treated =  listener.onSuccessOnBg(dataLayer.mType, returnObj, params, false);
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putSerializable("treatedObject", (Serializable) treated);
        msg.setData(data);
        // msg.obj carries the raw parse result and the bundle the listener's treated value; a null
        // parse result makes ResultHandler report a failure.
        msg.obj = returnObj;
        resultHandler.sendMessage(msg);

        // The thread was built with no Runnable, so this call does nothing.
        super.run();
    }
}
