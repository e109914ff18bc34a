/*
 * Handles the result of a Facebook Graph "me" request during login. If the session that issued it
 * is still the active one and a user came back, it parses the user with the activity's token,
 * stores it on the activity and in the shared user session, then starts the login with the user's
 * token, names, email and remember flag.
 */
package unnamed;

import com.dorlavia.data.UserSession;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.utils.FBHelper;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class FacebookLoginCallback implements Request.GraphUserCallback {
    final LoginActivity activity;
    final Session session;
    final boolean rememberUser;

    public FacebookLoginCallback(LoginActivity activity, Session session, boolean rememberUser) {
        this.activity = activity;
        this.session = session;
        this.rememberUser = rememberUser;
    }

    @Override
    public void onCompleted(GraphUser graphUser, Response response) {
        // Comparing with the active session drops results that belong to a session which has since
        // been replaced or closed, so a stale callback cannot start a login.
        if (session == Session.getActiveSession() && graphUser != null) {

            // Save the current fb user so it is available later
            activity.mFbUser = FBHelper.parseMeFacebookRequest(graphUser, response, activity.fbToken);

            UserSession.sharedInstance().saveFacebookUser(activity.getApplicationContext(), activity.mFbUser);

            activity.mDataAccessLayer.processLogin("facebook", activity.mFbUser.token,
                    activity.mFbUser.firstName, activity.mFbUser.lastName,
                    activity.mFbUser.email, rememberUser);

        }

        if (response.getError() != null) {
        }
    }
}
