package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;

public class SourcesToMovieAnimationListener implements Animation.AnimationListener {

	final MovieTVFragment movieTVFragment;

	public SourcesToMovieAnimationListener(MovieTVFragment movieTVFragment) {
		this.movieTVFragment = movieTVFragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The swap waits for the end of the animation, so the sources view stays visible while it
		// animates.
		movieTVFragment.mSourcesContainer.setVisibility(View.GONE);
		movieTVFragment.mMovieContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
