package unnamed;

import android.view.View;

import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;
import androidx.viewpager.widget.ViewPager;

public class PlaybackPageChangeListener implements ViewPager.OnPageChangeListener {

	final PlaybackOverlayFragment playbackOverlayFragment;

	public PlaybackPageChangeListener(PlaybackOverlayFragment playbackOverlayFragment) {
		this.playbackOverlayFragment = playbackOverlayFragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The argument is 3000 while a video is playing and 0 otherwise.
		playbackOverlayFragment.fadeIn(playbackOverlayFragment.mIsVideoPlaying ? 3000L : 0L);
		if (playbackOverlayFragment.mEpisodeFragmentAdapter != null) {
			// Neighbours are found from the pager's current item; for example, on item 0 the
			// adapter is asked for 1 and -1. A null result hides that hover.
			TVShowEpisode nextEpisode = playbackOverlayFragment.mEpisodeFragmentAdapter.getTVShowEpisode(playbackOverlayFragment.mViewPagerEpisodes.getCurrentItem() + 1);
			TVShowEpisode previousEpisode = playbackOverlayFragment.mEpisodeFragmentAdapter.getTVShowEpisode(playbackOverlayFragment.mViewPagerEpisodes.getCurrentItem() - 1);
			playbackOverlayFragment.mNextEpisodeHover.setVisibility(nextEpisode == null ? View.GONE : View.VISIBLE);
			playbackOverlayFragment.mPreviousEpisodeHover.setVisibility(previousEpisode == null ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
