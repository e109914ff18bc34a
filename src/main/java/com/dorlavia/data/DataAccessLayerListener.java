package com.dorlavia.data;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Callbacks for one webservice call, keyed by WS_TYPE. Success is split into a background step
 * that builds the result and a main-thread step that receives it.
 */
public interface DataAccessLayerListener {

    /**
     * Called in the main thread if the webservice has finished successfully.
     */
    void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object result, Object params, boolean fromCache);



    /**
     * Called in a background thread.
     *
     * @return a result object.
     */
    Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object params, Map<String, String> toPersist, boolean writeInDb);

    /**
     * Called if the webservice call has failed.
     */
    void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError params);

    /**
     * Called when the background task has finished.
     */
    void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> toPersist, boolean writeInDb);
}
