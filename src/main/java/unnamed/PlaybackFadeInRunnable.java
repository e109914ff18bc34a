package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class PlaybackFadeInRunnable implements Runnable {

	final PlaybackOverlayFragment playbackOverlayFragment;

	public PlaybackFadeInRunnable(PlaybackOverlayFragment playbackOverlayFragment) {
		this.playbackOverlayFragment = playbackOverlayFragment;
	}

	@Override
	public void run() {
		// Wraps fadeIn so it can be passed wherever a Runnable is expected.
		playbackOverlayFragment.fadeIn();
	}
}
