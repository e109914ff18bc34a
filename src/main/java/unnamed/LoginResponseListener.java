/*
 * Handles the server's reply to a login request for the data access layer. A null reply reports
 * failure, and a cached reply is passed to the listener unchanged. A fresh reply is mapped with
 * Jackson into a UserSession, and any email and password that were sent are saved. A session is
 * then created, the logged-in flags are set and analytics super properties are registered. After
 * that the listener gets the shared session, and a friends request follows unless skipFriendsLoad
 * is set. The listener is reached only through a weak reference and is skipped once collected.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.UserSession;
import com.dorlavia.utils.MixpanelUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import com.dorlavia.streamnation.R;

public final class LoginResponseListener implements Response.Listener<JSONObject> {
    
    final DataAccessLayer dataAccessLayer;

    /**
     * Parameters that were sent with the login request; they are read only to find the identity or
     * email, and the password, to save.
     */
    final JSONObject loginParams;
    /**
     * When true, the reply goes to the listener as is, with no parsing, session creation or
     * friends request.
     */
    final boolean fromCache;
    final boolean skipFriendsLoad;

    public LoginResponseListener(DataAccessLayer dataAccessLayer, boolean fromCache, JSONObject loginParams, boolean skipFriendsLoad) {
        this.dataAccessLayer = dataAccessLayer;
        this.fromCache = fromCache;
        this.loginParams = loginParams;
        this.skipFriendsLoad = skipFriendsLoad;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleLoginResponse(response);
    }

    /**
     * Wraps a caught parse exception in a VolleyError for the listener's onFail; does nothing once
     * the listener is gone.
     */
    private void notifyLoginFail(Exception e) {
        if(dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null){
            dataAccessLayer.mListenerWeakReference.get().onFail(DataAccessLayer.WS_TYPE.WsTypeLogin, new VolleyError(e));
        }
    }

    public void handleLoginResponse(JSONObject response) {
        if(response == null){
            if(dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null){
                dataAccessLayer.mListenerWeakReference.get().onFail(DataAccessLayer.WS_TYPE.WsTypeLogin, new VolleyError());
            }
        }else if (fromCache){
            if(dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null){
                dataAccessLayer.mListenerWeakReference.get().
                        onSuccessOnMainThread(DataAccessLayer.WS_TYPE.WsTypeLogin, response, response, false);
            }
        } else {
            try {
                ObjectMapper objectMapper = new ObjectMapper();

                // Jackson and JSON errors fall to the catch blocks below, which log, report a
                // failure to the listener and return without requesting friends.
                UserSession userSession = objectMapper.readValue(response.toString(), UserSession.class);
                // Without user info, the listener is told of failure when alive, and execution
                // always returns here.
                if(userSession != null && userSession.getUserInfos() != null){

                } else {
                    if( dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null ){
                        dataAccessLayer.mListenerWeakReference.get().onFail(DataAccessLayer.WS_TYPE.WsTypeLogin, new ServerError());
                    }
                    return;
                }

                // Email stays empty when neither identity nor email was sent, and that empty value
                // still goes into the analytics properties.
                String email = "";
                if(loginParams != null && (loginParams.has("identity") || loginParams.has("email"))){
                    String password = null;
                    // identity wins over email when both are present. password stays null when
                    // absent, and credentials are still saved with it.
                    if(loginParams.has("identity"))
                        email = loginParams.getString("identity");
                    else
                        email = loginParams.getString("email");

                    if(loginParams.has("password"))
                        password = loginParams.getString("password");
                    UserSession.sharedInstance().saveCredentials(dataAccessLayer.mContextWeakReference.get(), email, password);
                }


                // Session creation needs a live context. When the context has been collected this
                // block is skipped, yet the listener below is still told of success.
                if(dataAccessLayer.mContextWeakReference.get() != null && userSession != null) {
                    // createSession is called on the freshly parsed object, with itself and the
                    // raw reply, while the flags below are set on the shared instance.
                    userSession.createSession(dataAccessLayer.mContextWeakReference.get(), userSession, response);
                    UserSession.sharedInstance().setUserLogged(true);
                    UserSession.sharedInstance().setUserJustLogged(true);
                    UserSession.sharedInstance().destroyFacebookUser(dataAccessLayer.mContextWeakReference.get());

                    try {
                        JSONObject prop = new JSONObject();
                        // The client type is decided in order: Android TV first, then the isTablet
                        // resource, else smartphone.
                        if (CoreNationApp.isAndroidTV()) {
                            prop.put("Client", "Android TV");
                        } else if (dataAccessLayer.mContextWeakReference.get().getResources().getBoolean(R.bool.isTablet)) {
                            prop.put("Client", "Android Tablet");
                        } else {
                            prop.put("Client", "Android Smartphone");
                        }
                        prop.put("Email", email);
                        // userInfos was checked non-null above, so distinct_id is set here; the
                        // plan name is added only when a subscription exists.
                        if(userSession.getUserInfos() != null){
                            prop.put("distinct_id", userSession.getUserInfos().getId());
                            if(userSession.getUserInfos().getSubscription() != null)
                                prop.put("Account Type", userSession.getUserInfos().getSubscription().getPlanName());
                        }
                        MixpanelUtils.getInstance().registerSuperProperties(prop);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Both result arguments are the shared UserSession instance, not the object just
                // parsed.
                if (dataAccessLayer.mListenerWeakReference != null && dataAccessLayer.mListenerWeakReference.get() != null) {
                    dataAccessLayer.mListenerWeakReference.get().
                            onSuccessOnMainThread(DataAccessLayer.WS_TYPE.WsTypeLogin, UserSession.sharedInstance(), UserSession.sharedInstance(), false);
                }
            } catch (JSONException e) {
                VolleyLog.e("Error: ", e.getMessage());
                notifyLoginFail(e);
                return;
            } catch (JsonMappingException e) {
                VolleyLog.e("Error: ", e.getMessage());
                notifyLoginFail(e);
                return;
            } catch (JsonParseException e) {
                VolleyLog.e("Error: ", e.getMessage());
                notifyLoginFail(e);
                return;
            } catch (IOException e) {
                VolleyLog.e("Error: ", e.getMessage());
                notifyLoginFail(e);
                return;
            }

            // Runs after success, but not after a caught parse error or the early
            // ServerError return.
            if(!skipFriendsLoad)
                dataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeFriends, null);
        }
    }
}
