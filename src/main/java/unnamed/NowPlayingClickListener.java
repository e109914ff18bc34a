package unnamed;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class NowPlayingClickListener implements OnItemViewClickedListener {

	final NowPlayingRowsFragment nowPlayingRowsFragment;

	public NowPlayingClickListener(NowPlayingRowsFragment nowPlayingRowsFragment) {
		this.nowPlayingRowsFragment = nowPlayingRowsFragment;
	}

	@Override
	public void onItemClicked(
			Presenter.ViewHolder itemViewHolder,
			Object item,
			RowPresenter.ViewHolder rowViewHolder,
			Row row) {
		if (item != null) {
			// Every non-null item here must be a Track.
			Track track = (Track) item;

			if (nowPlayingRowsFragment.mMusicService != null) {
				nowPlayingRowsFragment.mMusicService.play(track.getId());
			}
			if (nowPlayingRowsFragment.mCurrentTime != null) {
				// The label shows a dash placeholder until something else updates it.
				nowPlayingRowsFragment.mCurrentTime.setText(" --:-- ");
			}
			if (nowPlayingRowsFragment.mSeekBar != null) {
				nowPlayingRowsFragment.mSeekBar.setProgress(0);
			}
		}
	}
}
