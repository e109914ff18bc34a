/*
 * Relays every Facebook session status change, with its state and any exception, to the login
 * activity's onSessionStateChange.
 */
package unnamed;

import com.dorlavia.streamnation.activities.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;

public class FacebookSessionCallback implements Session.StatusCallback {
    final LoginActivity activity;

    public FacebookSessionCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        activity.onSessionStateChange(session, state, exception);
    }
}
