/*
 * Runnable that moves focus onto the movie fragment's cover container, and does nothing while that
 * view reference is still null.
 */
package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;

public class CoverFocusRunnable implements Runnable {

	final MovieTVFragment movieTVFragment;

	public CoverFocusRunnable(MovieTVFragment movieTVFragment) {
		this.movieTVFragment = movieTVFragment;
	}

	@Override
	public void run() {
		if (movieTVFragment.mCoverContainer != null) {
			movieTVFragment.mCoverContainer.requestFocus();
		}
	}
}
