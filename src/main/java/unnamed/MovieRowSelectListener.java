package unnamed;

import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class MovieRowSelectListener implements OnItemViewSelectedListener {

	final MovieRowsFragment movieRowsFragment;

	public MovieRowSelectListener(MovieRowsFragment movieRowsFragment) {
		this.movieRowsFragment = movieRowsFragment;
	}

	@Override
	public void onItemSelected(
			Presenter.ViewHolder itemViewHolder,
			Object item,
			RowPresenter.ViewHolder rowViewHolder,
			Row row) {
		if (item != null) {
			// Row is dereferenced whenever item is non-null, and the long id is narrowed to int.
			movieRowsFragment.mCurrentSelectedRow = (int) row.getId();
			Movie movie = (Movie) item;

			String url = movie.getBackdrop();
			if (url == null) {
				url = movie.getCover();
			}
			movieRowsFragment.setBackgroundURI(url);
			if (row.getId() == 0) {
				movieRowsFragment.animateTopLayout(true);
			} else {
				movieRowsFragment.animateTopLayout(false);
			}
		}
	}
}
