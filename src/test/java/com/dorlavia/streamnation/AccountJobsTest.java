/*
 * Drives the account screens as a user would, through the Host helpers and the API server
 * inherited from HostTest. Most tests launch the app at HomeActivity, go through LandingActivity
 * into the LoginActivity form, and then check the session, the stored credentials, the friends
 * database or what the server recorded. Host.nextOf is used to get the activity of a class that
 * was started next. Host.waitUntil polls a condition, because requests and their replies finish
 * after the tap that starts them.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.streamnation.activities.ResetPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;


/** Log in, sign up, reset the password, log in again at start and log out, against the replacement API. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AccountJobsTest extends HostTest {
    /**
     * The application context is used to read the stored credentials and the string resources that
     * the assertions compare against.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Launches the app, taps one of the landing buttons and returns the form it opens. */
    private static LoginActivity openForm(int landingButton) throws Exception {
        // An ACTION_MAIN intent starts the app the way a launcher does; in these tests the app
        // then goes on to LandingActivity, which the next line waits for.
        Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setAction(Intent.ACTION_MAIN));
        Activity landing = Host.nextOf(LandingActivity.class);
        // The button id chooses the flow: R.id.button_login is used for sign-in and
        // R.id.landing_join for sign-up, and both lead to a LoginActivity.
        Host.tap(landing, landingButton);
        return Host.nextOf(LoginActivity.class);
    }

    /**
     * Both fields are set before the tap, so the form checks them together; an empty email is
     * refused on the device without any request.
     */
    private static void submit(LoginActivity form, String email, String password) {
        ((EditText) form.findViewById(R.id.login_email)).setText(email);
        ((EditText) form.findViewById(R.id.login_password)).setText(password);
        Host.tap(form, R.id.login_button);
    }

    /**
     * The id must name a TextView in the current layout; otherwise a failed cast or a
     * NullPointerException ends the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static HomeActivity homeWithTabs() throws Exception {
        HomeActivity home = Host.nextOf(HomeActivity.class);
        // Waits for the fragment tagged currentFrag, so the tabs exist before the test reads them
        // or leaves the screen.
        Host.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("currentFrag") != null);
        return home;
    }

    @Test
    public void logInWithTheSeededUserReachesTheHomeScreenWithTheSessionStored() throws Exception {
        submit(openForm(R.id.button_login), "alice@example.com", "alice-pass-1");
        HomeActivity home = homeWithTabs();
        UserSession session = UserSession.sharedInstance();
        // The user infos come from the login reply, while the email and password read with app
        // come from the stored credentials.
        assertEquals("alice@example.com", session.getUserInfos().getEmail());
        assertNotNull(session.getOAuthToken());
        assertEquals("alice@example.com", session.getCurrentEmail(app));
        assertEquals("alice-pass-1", session.getCurrentPassword(app));
        // The second seeded user's id is looked up in the server store; the wait ends once the
        // session holds that user, which shows that data loaded after login has arrived.
        long bob = server.store().findByEmail("bob@example.com").id();
        Host.waitUntil(() -> session.getUser(bob) != null);
        // Leaving the home screen sends the analytics events.
        Host.close(home);
        // The server keeps the names of the events it received, so this passes once the login
        // success event has been posted.
        Host.waitUntil(() -> server.eventNames().contains("Login Success"));
    }

    @Test
    public void signUpLogsTheNewAccountIn() throws Exception {
        submit(openForm(R.id.landing_join), "dave@example.com", "dave-pass-4");
        homeWithTabs();
        // The store accepting the new email and password shows that the account was created on the
        // server, not only in the session.
        assertNotNull(server.store().authenticate("dave@example.com", "dave-pass-4"));
        assertEquals("dave@example.com", UserSession.sharedInstance().getUserInfos().getEmail());
        assertEquals("dave-pass-4", UserSession.sharedInstance().getCurrentPassword(app));
    }

    @Test
    public void facebookLoginOpensTheFacebookSdkLoginScreen() throws Exception {
        Host.tap(openForm(R.id.button_login), R.id.facebook_login);
        // The started intent is read from the application shadow; only its target class is
        // checked, and no login reaches the server.
        Intent sdkScreen = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", sdkScreen.getComponent().getClassName());
    }

    @Test
    public void resetPasswordRequestReachesTheServer() throws Exception {
        LoginActivity form = openForm(R.id.button_login);
        Host.tap(form, R.id.forgot_password);
        ResetPasswordActivity reset = Host.nextOf(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.reset_password_email)).setText("bob@example.com");
        Host.tap(reset, R.id.reset_button);
        // The reset request is sent asynchronously, so the test polls the server's list instead of
        // checking right after the tap.
        Host.waitUntil(() -> !server.forgotPasswordRequests().isEmpty());
        assertEquals("bob@example.com", server.forgotPasswordRequests().get(0).email);
        Host.waitUntil(() -> app.getString(R.string.passport_reset_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(application = StoredSessionApp.class)
    public void startWithStoredCredentialsLogsInAgain() throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setAction(Intent.ACTION_MAIN));
        Host.waitUntil(() -> UserSession.sharedInstance().getOAuthToken() != null);
        // The session token must equal the access token of the first session in the store, which
        // ties it to this automatic login.
        assertEquals(server.store().sessions().get(0).accessToken, UserSession.sharedInstance().getOAuthToken());
        assertTrue(server.requestLog().contains("POST /api/auth/login 200"));
        // No activity was started, so with stored credentials that work the landing screen is
        // skipped.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logOutFromTheSettingsTabClearsTheSessionAndTheDatabase() throws Exception {
        submit(openForm(R.id.button_login), "alice@example.com", "alice-pass-1");
        HomeActivity home = homeWithTabs();
        DNDatabaseHelper database = DNDatabaseHelper.sharedInstance(app);
        // Friends are read through Host.inBackground, off the main thread; the seeded user has
        // two, so this waits for the sync to finish.
        Host.waitUntil(() -> Host.inBackground(database::getAllFriends).size() == 2);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
        // The settings tab is the pager's last page, so its index is the count minus one; with 4
        // pages it would be 3.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        Host.waitUntil(() -> home.findViewById(R.id.fragment_settings_button_logout) != null);
        assertEquals("alice@example.com", text(home, R.id.fragment_settings_email));
        assertEquals("Premium", text(home, R.id.fragment_settings_plan));
        // Only the end is compared, since the label can have text before the version name and
        // code.
        assertTrue(text(home, R.id.fragment_settings_version).endsWith("1.5.5.5 (82)"));
        Host.tap(home, R.id.fragment_settings_button_logout);
        Host.nextOf(LandingActivity.class);
        assertNull(UserSession.sharedInstance().getUserInfos());
        assertNull(UserSession.sharedInstance().getCurrentEmail(app));
        // Logging out also empties the friends table, which is read again off the main thread.
        assertTrue(Host.inBackground(database::getAllFriends).isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheSignInErrorAndClearsStoredCredentials() throws Exception {
        // The credentials are stored first so the test can show that a failed login erases them.
        UserSession.sharedInstance().saveCredentials(app, "alice@example.com", "alice-pass-1");
        submit(openForm(R.id.button_login), "alice@example.com", "not-her-password");
        Host.waitUntil(() -> app.getString(R.string.signin_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserSession.sharedInstance().getCurrentEmail(app));
        assertNull(UserSession.sharedInstance().getUserInfos());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        LoginActivity form = openForm(R.id.button_login);
        submit(form, "", "alice-pass-1");
        assertEquals(app.getString(R.string.error_field_required), ((EditText) form.findViewById(R.id.login_email)).getError().toString());
        // A condition that is true at once still passes through Host.waitUntil, so pending work
        // gets a turn before the log is read.
        Host.waitUntil(() -> true);
        // Log lines hold method, path and status, as in "POST /api/auth/login 200", so a prefix
        // match catches a login request with any status.
        assertFalse(server.requestLog().stream().anyMatch(line -> line.startsWith("POST /api/auth/login")));
    }
}
