/*
 * Builds and queues the login, sign-up and password reset requests, handing each response and
 * error to listeners that hold the DataAccessLayer so results flow back through it. performLogin
 * sends a JSON body with StreamNationRequest, and resetPassword sends form parameters with
 * StreamnationStringRequest.
 */
package com.dorlavia.data;

import com.android.volley.Request;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.URLManager;

import java.util.Map;

import org.json.JSONObject;

import unnamed.LoginResponseListener;
import unnamed.LoginErrorListener;
import unnamed.ResetPassResponseListener;
import unnamed.ResetPassErrorListener;

public class LoginRequestHelper {


    /**
     * Performs the logic for login a user.
     * @param requestParameters
     */
    public static void performLogin(JSONObject requestParameters, boolean signup, boolean noSignUpRequest, final DataAccessLayer dataAccessLayer) {
        // Create URL.
        String loginUrl = URLManager.getLoginUrl(CoreNationApp.getInstance().getApplicationContext());
        // Sign-up URL when signing up.
        if (signup) {
            // Sign-up goes to a different URL but uses the same body, listeners and apiSignup
            // version header.
            loginUrl = URLManager.getSignup(CoreNationApp.getInstance().getApplicationContext());
        }
        // No method is passed, so Volley's JsonObjectRequest posts when the body is non-null and
        // uses GET when it is null. The response listener is given both flags and the request
        // body.
        StreamNationRequest loginRequest = new StreamNationRequest(loginUrl, requestParameters, new LoginResponseListener(dataAccessLayer, noSignUpRequest, requestParameters, signup),
                new LoginErrorListener(dataAccessLayer), dataAccessLayer.mContextWeakReference.get().getString(R.string.apiSignup));
        CoreNationApp.getInstance().addToRequestQueue(loginRequest, "loginRequest");
    }



    public static void resetPassword(final Map<String, String> requestParameters, final DataAccessLayer dataAccessLayer) {
        // Create the request.
        String forgotPasswordUrl = URLManager.getForgotPassword(CoreNationApp.getInstance().getApplicationContext());
        // The reset is a POST of the given map, which StreamnationStringRequest also copies into
        // the headers.
        StreamnationStringRequest forgotPassRequest = new StreamnationStringRequest(Request.Method.POST, forgotPasswordUrl, requestParameters, new ResetPassResponseListener(dataAccessLayer),
                new ResetPassErrorListener(dataAccessLayer), dataAccessLayer.mContextWeakReference.get().getString(R.string.currentApi));
        // Make the actual call to the server asynchronously.
        CoreNationApp.getInstance().addToRequestQueue(forgotPassRequest, "forgotPassword");
    }
}
