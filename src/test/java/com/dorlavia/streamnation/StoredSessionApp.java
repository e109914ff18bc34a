package com.dorlavia.streamnation;

import com.dorlavia.data.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/** The app as it starts again after alice logged in on an earlier run, with no refresh token stored. */
public class StoredSessionApp extends StreamNationApp {
    @Override
    public void onCreate() {
        try {
            JSONObject user = new JSONObject().put("id", 1001).put("email", "alice@example.com").put("first_name", "Alice");
            UserSession.sharedInstance().saveJSONUser(this, new JSONObject().put("user", user).put("auth_token", "earlier-run"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        UserSession.sharedInstance().saveCredentials(this, "alice@example.com", "alice-pass-1");
        super.onCreate();
    }
}
