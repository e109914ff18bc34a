package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;

public class MovieToSourcesAnimationListener implements Animation.AnimationListener {

	final MovieTVFragment movieTVFragment;

	public MovieToSourcesAnimationListener(MovieTVFragment movieTVFragment) {
		this.movieTVFragment = movieTVFragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The swap waits for the end of the animation, so the movie view stays visible while it
		// animates.
		movieTVFragment.mMovieContainer.setVisibility(View.GONE);
		movieTVFragment.mSourcesContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
