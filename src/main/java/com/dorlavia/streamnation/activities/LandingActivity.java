package com.dorlavia.streamnation.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.CoreNationApp;
import com.dorlavia.streamnation.fragments.connection.LandingFragment;
import com.dorlavia.streamnation.fragments.connection.TVLandingFragment;
import com.dorlavia.utils.MixpanelUtils;

/**
 * First screen of a user who is not logged in: the onboarding pages with the login and join
 * buttons, or their Android TV version. A start from the home screen passes DONT_TAG_NEW_SESSION
 * because the home screen has already tagged the session.
 */
public class LandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MixpanelUtils.getInstance().initMixPanel(getApplicationContext());
        if (savedInstanceState == null) {
            if (getIntent().getStringExtra("DONT_TAG_NEW_SESSION") == null) {
                MixpanelUtils.getInstance().tagEvent(MixpanelUtils.START_SESSION);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, CoreNationApp.isAndroidTV() ? new TVLandingFragment() : new LandingFragment())
                    .commit();
        }
    }
}
