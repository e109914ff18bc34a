/*
 * Starts each platform's launcher activity with ACTION_MAIN on a device with no stored user, under
 * a paused looper, and follows it to LandingActivity with Host.nextOf. Each test then checks which
 * landing fragment fills android.R.id.content: the phone one with its four onboarding pages and
 * its sign-in and join labels, and the TV one, whose join button must hold focus.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.fragments.connection.LandingFragment;
import com.dorlavia.streamnation.fragments.connection.TVLandingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;


/** The launcher start of a device with no user: the phone and the TV reach their landing screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest extends HostTest {

    @Test
    public void phoneStartWithNoUserShowsTheOnboardingAndTheLoginAndJoinButtons() throws Exception {
        // HomeActivity, with no stored user, must hand off to LandingActivity, which nextOf then
        // returns.
        Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setAction(Intent.ACTION_MAIN));
        LandingActivity landing = Host.nextOf(LandingActivity.class);
        Fragment fragment = landing.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof LandingFragment);
        ViewPager pages = (ViewPager) landing.findViewById(R.id.onboarding_pager);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals("SIGN IN", ((Button) landing.findViewById(R.id.button_login)).getText().toString());
        assertEquals("JOIN", ((Button) landing.findViewById(R.id.landing_join)).getText().toString());
    }

    @Test
    public void tvStartWithNoUserReachesTheTvLandingScreen() throws Exception {
        // The device is made a television before the start, so the TV entry activity and the
        // landing screen see a TV.
        AppStart.beTelevision();
        Host.start(new Intent(RuntimeEnvironment.getApplication(), TVMainActivity.class).setAction(Intent.ACTION_MAIN));
        LandingActivity landing = Host.nextOf(LandingActivity.class);
        Fragment fragment = landing.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof TVLandingFragment);
        // Focus on the join button lets a remote act at once without moving first.
        assertTrue(landing.findViewById(R.id.landing_join).isFocused());
    }
}
