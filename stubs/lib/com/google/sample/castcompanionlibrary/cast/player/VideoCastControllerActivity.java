// Stand-in for com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast.player;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Full-screen remote control of the media playing on a cast receiver. No cast session can exist
 * without the library, so there is nothing to control: the controller fragment is never added and
 * the activity finishes at once.
 */
public class VideoCastControllerActivity extends FragmentActivity {
    protected Fragment mVideoCastControllerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
