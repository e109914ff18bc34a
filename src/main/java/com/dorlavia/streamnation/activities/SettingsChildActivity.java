/*
 * Shows one settings sub-screen chosen by the SettingsScreen value under
 * SettingsActivity.EXTRA_SETTINGS_TYPE. It reuses the settings layout and puts the chosen fragment
 * in its content frame, and the home item acts as back.
 */
package com.dorlavia.streamnation.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.settings.SettingsContentManagementFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


public class SettingsChildActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        /* the intent tells which settings screen the user should see */
        final SettingsActivity.SettingsScreen settingsScreen = (SettingsActivity.SettingsScreen) getIntent().getSerializableExtra(SettingsActivity
                .EXTRA_SETTINGS_TYPE);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final SettingsContentManagementFragment settingsFragment;

        // SettingsContentManagement is the enum's only constant, and only that value gets a
        // SettingsContentManagementFragment.
        if(settingsScreen == SettingsActivity.SettingsScreen.SettingsContentManagement)
            settingsFragment = new SettingsContentManagementFragment();
        else
            settingsFragment = null;

        // This commit is not guarded by savedInstanceState, so the fragment is replaced on every
        // creation, including recreation.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.framelayout_content, settingsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Same handling as in SettingsActivity: go back and return true so the superclass skips
        // the item.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
