package unnamed;

import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.ui.cardview.AudioContentCardView;
import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class NowPlayingSelectListener implements OnItemViewSelectedListener {

	final NowPlayingRowsFragment nowPlayingRowsFragment;

	public NowPlayingSelectListener(NowPlayingRowsFragment nowPlayingRowsFragment) {
		this.nowPlayingRowsFragment = nowPlayingRowsFragment;
	}

	@Override
	public void onItemSelected(
			Presenter.ViewHolder itemViewHolder,
			Object item,
			RowPresenter.ViewHolder rowViewHolder,
			Row row) {
		if (item != null) {
			if (itemViewHolder != null) {
				// The item view must be an AudioContentCardView, or this cast throws.
				AudioContentCardView card = (AudioContentCardView) itemViewHolder.view;
				card.setSelected(true);
			}
			nowPlayingRowsFragment.mCurrentSelectedRow = (int) row.getId();
			// The presenter's selected position is kept equal to the selected row id.
			nowPlayingRowsFragment.mListRowPresenter.setSelectedPosition(nowPlayingRowsFragment.mCurrentSelectedRow, false);

			Track track = (Track) item;
			// Only tracks with an album change the background. Other tracks keep the current
			// image.
			if (track != null && track.getAlbum() != null) {
				String url = ContentUtils.getThumbForList(track).getUri();
				nowPlayingRowsFragment.setBackgroundURI(url);
			}
			nowPlayingRowsFragment.animateTopLayout(row.getId() == 0);
		}
	}
}
