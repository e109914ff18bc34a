package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;

public class NowPlayingPaddingRunnable implements Runnable {

	final NowPlayingRowsFragment nowPlayingRowsFragment;

	public NowPlayingPaddingRunnable(NowPlayingRowsFragment nowPlayingRowsFragment) {
		this.nowPlayingRowsFragment = nowPlayingRowsFragment;
	}

	@Override
	public void run() {
		// Skipped when the fragment has no activity, for example after it has been detached.
		if (nowPlayingRowsFragment.getActivity() != null) {
			nowPlayingRowsFragment.setCustomPadding();
		}
	}
}
