// Stand-in for com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast.player;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Full-screen remote control of the media playing on a cast receiver. The stand-in cast device has
 * no such screen (the app controls it from its now-playing panel), so the controller fragment is
 * never added and the activity finishes at once.
 */
public class VideoCastControllerActivity extends FragmentActivity {
    protected Fragment mVideoCastControllerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
