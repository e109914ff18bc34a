package com.dorlavia.data;

import com.android.volley.Response$Listener;

import java.util.Map;

import org.json.JSONObject;

import unnamed.JsonParseThread;
import unnamed.ResultHandler;

/**
 * Volley success listener. Parsing and persistence happen on a JsonParseThread, never on the
 * thread that delivered the response.
 */
public class DataAccessLayer$DALAjaxCallBack
  implements Response$Listener<JSONObject>
{
  final DataAccessLayer dataAccessLayer;
  Map<String, String> mParams;

  public DataAccessLayer$DALAjaxCallBack(DataAccessLayer dataAccessLayer, Map<String, String> paramMap)
  {
    this.dataAccessLayer = dataAccessLayer;
    this.mParams = paramMap;
  }

  @Override
  public void onResponse(JSONObject paramJSONObject)
  {
    // Once the context is collected, the response is dropped and no result is delivered.
    if (this.dataAccessLayer.mContextWeakReference.get() != null)
      new JsonParseThread(this.dataAccessLayer, new ResultHandler(this.dataAccessLayer, false, this.mParams), paramJSONObject, this.mParams).start();
  }
}
