/*
 * Recovers from a failed YouTube player initialization. A user-recoverable error shows the
 * library's recovery dialog, and any other error is shown in a long toast. When the dialog's
 * result comes back, the provider supplied by the subclass through getYouTubePlayerProvider is
 * initialized again with this activity as the listener.
 */
package com.dorlavia.streamnation.activities.youtube;

import android.content.Intent;
import android.widget.Toast;

import com.dorlavia.streamnation.R;
import com.google.android.youtube.player.YouTubeBaseActivity;

import com.google.android.youtube.player.ThumbnailErrorReason;
import com.google.android.youtube.player.YoutubeInitializationListener;
import com.google.android.youtube.player.YoutubePlayerProvider;

//Provides an implementation for recovering from errors originating from the YouTubePlayerView
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
		implements YoutubeInitializationListener {

	/**
	 * Request code given to the recovery dialog; onActivityResult matches on it to recognise the
	 * dialog's result.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	private static final String DEVELOPPER_KEY = "YOUR_YOUTUBE_API_KEY";

	@Override
	public void onInitializationFailure(YoutubePlayerProvider provider, ThumbnailErrorReason errorReason) {
		if (errorReason.isUserRecoverableError()) {
			// Recover from an user-recoverable error
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			// The error reason's text is inserted into the localized format string.
			Toast.makeText(this, String.format(getString(R.string.youtube_player_error), errorReason.toString()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result code is not checked, so initialization is retried on every return from the
		// dialog.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization once the recovery dialog returns
			getYouTubePlayerProvider().initialize(DEVELOPPER_KEY, this);
		}
	}

	protected abstract YoutubePlayerProvider getYouTubePlayerProvider();
}
