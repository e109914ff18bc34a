package com.dorlavia.streamnation.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.dorlavia.streamnation.fragments.connection.ResetPasswordFragment;

/**
 * Hosts the form that asks the server to send a password reset email.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ResetPasswordFragment())
                    .commit();
        }
    }
}
