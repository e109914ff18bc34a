package com.dorlavia.streamnation.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.streamnation.fragments.connection.LoginFragment;
import com.dorlavia.utils.FBHelper;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

import unnamed.FacebookLoginCallback;
import unnamed.FacebookSessionCallback;

/**
 * Hosts the login form, in signup mode when the MODE extra is 0 and in login mode otherwise, and
 * drives the Facebook session: once the session opens, the Facebook user is fetched and the app
 * login (or signup) runs with its token through the form's listener.
 */
public class LoginActivity extends AppCompatActivity {
    public FBHelper.FBUser mFbUser;
    public String fbToken;
    public DataAccessLayer mDataAccessLayer;
    private final Session.StatusCallback mSessionCallback = new FacebookSessionCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.TAG);
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, loginFragment, LoginFragment.TAG)
                    .commit();
        }
        mDataAccessLayer = new DataAccessLayer(this, loginFragment);
    }

    public void performFacebookLoginOrSignup() {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            session = new Session(this);
            Session.setActiveSession(session);
        }
        if (session.isOpened()) {
            onSessionStateChange(session, session.getState(), null);
        } else {
            session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(mSessionCallback));
        }
    }

    public void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state != null && state.isOpened()) {
            fbToken = session.getAccessToken();
            // Signing up from the join form registers the Facebook user; the login form only logs in.
            boolean register = getIntent().getIntExtra("MODE", 1) == 0;
            Request.newMeRequest(session, new FacebookLoginCallback(this, session, register)).executeAsync();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
