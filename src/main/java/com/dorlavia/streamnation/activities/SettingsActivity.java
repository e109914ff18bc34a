/*
 * Shows the top settings screen. On a fresh start it puts a SettingsFragment in the content frame,
 * then titles the action bar and turns on the up arrow, which acts as back. SettingsChildActivity
 * reads the extra key and enum declared here to pick a child screen.
 */
package com.dorlavia.streamnation.activities;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.settings.SettingsFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


public class SettingsActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is a SettingsScreen; SettingsChildActivity reads it to choose
     * its fragment.
     */
    public final static String EXTRA_SETTINGS_TYPE = "EXTRA_SETTINGS_TYPE";

    public enum SettingsScreen {
        SettingsContentManagement
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.framelayout_content, new SettingsFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.settings_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Handles the home button, other items go to the default handling
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning true after going back keeps the superclass from handling the home item as
        // well.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
