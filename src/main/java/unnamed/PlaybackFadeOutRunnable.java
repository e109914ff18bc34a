package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class PlaybackFadeOutRunnable implements Runnable {

	final PlaybackOverlayFragment playbackOverlayFragment;

	public PlaybackFadeOutRunnable(PlaybackOverlayFragment playbackOverlayFragment) {
		this.playbackOverlayFragment = playbackOverlayFragment;
	}

	@Override
	public void run() {
		// Wraps fadeOut so it can be passed wherever a Runnable is expected.
		playbackOverlayFragment.fadeOut();
	}
}
