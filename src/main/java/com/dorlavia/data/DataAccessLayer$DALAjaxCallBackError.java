package com.dorlavia.data;

import com.android.volley.Response$ErrorListener;
import com.android.volley.VolleyError;

import java.util.Map;

import unnamed.ListLoadThread;
import unnamed.ResultHandler;

/**
 * Volley failure listener for GET requests started by callGetWs.
 */
public class DataAccessLayer$DALAjaxCallBackError
  implements Response$ErrorListener
{
  final DataAccessLayer dataAccessLayer;
  DataAccessLayer$WS_TYPE mTYPE;
  Map<String, String> mParams;

  public DataAccessLayer$DALAjaxCallBackError(DataAccessLayer dataAccessLayer, DataAccessLayer$WS_TYPE paramWS_TYPE, Map<String, String> paramMap)
  {
    this.dataAccessLayer = dataAccessLayer;
    this.mTYPE = paramWS_TYPE;
    this.mParams = paramMap;
  }

  @Override
  public void onErrorResponse(VolleyError paramVolleyError)
  {
    if ((this.dataAccessLayer.mContextWeakReference == null) || (this.dataAccessLayer.mContextWeakReference.get() == null))
      return;
    // Reads the instance's current mType, not the type captured here. Failed movie and TV show
    // lists fall back to a local load and are not reported as failures.
    if ((this.dataAccessLayer.mType == DataAccessLayer$WS_TYPE.WsTypeTVShows) || (this.dataAccessLayer.mType == DataAccessLayer$WS_TYPE.WsTypeMovies))
    {
      new ListLoadThread(this.dataAccessLayer, new ResultHandler(this.dataAccessLayer, true, this.mParams), this.mParams).start();
      return;
    }
    if ((this.dataAccessLayer.mListenerWeakReference != null) && (this.dataAccessLayer.mListenerWeakReference.get() != null))
    {
      // The request's params travel with the error to the listener.
      paramVolleyError.mParams = this.mParams;
      this.dataAccessLayer.mListenerWeakReference.get().onFail(this.mTYPE, paramVolleyError);
    }
  }
}
