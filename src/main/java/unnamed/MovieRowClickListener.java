package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;

public class MovieRowClickListener implements ItemClickedListener {

	final MovieRowsFragment movieRowsFragment;

	public MovieRowClickListener(MovieRowsFragment movieRowsFragment) {
		this.movieRowsFragment = movieRowsFragment;
	}

	@Override
	public void onItemClicked(
			BaseViewHolder itemViewHolder,
			Object item,
			RowViewHolder rowViewHolder,
			Row row) {
		if (item != null) {
			Movie movie = (Movie) item;
			// An id of -1 opens the grid for the row's filter instead of a single movie. Only rows
			// backed by an ArrayCustomAdapter can supply that filter; other rows ignore the click.
			if (movie.getMovieId() == -1l) {
				if (row != null && row instanceof AdapterListRow) {
					AdapterListRow adapterListRow = (AdapterListRow) row;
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
