package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class MovieRowClickListener implements OnItemViewClickedListener {

	final MovieRowsFragment movieRowsFragment;

	public MovieRowClickListener(MovieRowsFragment movieRowsFragment) {
		this.movieRowsFragment = movieRowsFragment;
	}

	@Override
	public void onItemClicked(
			Presenter.ViewHolder itemViewHolder,
			Object item,
			RowPresenter.ViewHolder rowViewHolder,
			Row row) {
		if (item != null) {
			// Every non-null item in these rows must be a Movie, or this cast throws
			// ClassCastException.
			Movie movie = (Movie) item;
			// With id -1 the grid receives the row adapter's filter, so the click is dropped
			// unless the row is a ListRow backed by an ArrayCustomAdapter.
			if (movie.getMovieId() == -1l) {
				if (row != null && row instanceof ListRow) {
					ListRow adapterListRow = (ListRow) row;
					if (adapterListRow.getAdapter() != null && adapterListRow.getAdapter() instanceof ArrayCustomAdapter) {
						Intent intent = new Intent(movieRowsFragment.getActivity(), TVHeaderGridActivity.class);
						intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) adapterListRow.getAdapter()).getFilter());
						intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Movies);
						movieRowsFragment.getActivity().startActivity(intent);
					}
				}
			} else if (!(movie.getMovieId() == 0 && movie.getName() == null)) {
				Intent intent = TVContentActivity.getIntent(movieRowsFragment.getActivity(), movie, CoreNationApp.HomeItemType.Movies);
				movieRowsFragment.getActivity().startActivity(intent);
			}
		}
	}
}
