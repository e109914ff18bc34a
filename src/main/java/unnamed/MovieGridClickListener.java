/*
 * Built through the public two-argument constructor, it casts the clicked leanback item to Movie.
 * While the fragment still has an activity, it starts the activity from the intent
 * TVContentActivity builds for that movie and the Movies section.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.MovieVerticalGridFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Opens a movie's content page on click; the items must be Movie instances.
 */
public final class MovieGridClickListener implements OnItemViewClickedListener {

    final MovieVerticalGridFragment fragment;

    private MovieGridClickListener(MovieVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public MovieGridClickListener(MovieVerticalGridFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Any other item type makes this cast throw ClassCastException; a null item passes the
        // cast and is rejected by the check below.
        Movie movie = (Movie)item;
        // getActivity returns null once the fragment is detached, and starting an activity from a
        // detached fragment would throw.
        if (movie != null && fragment.getActivity() != null) {
            // An empty placeholder (id 0 and no name) is skipped.
            if (!(movie.getMovieId() == 0 && movie.getName() == null)) {
                // The whole Movie object goes into the intent builder, not only its id.
                Intent intent = TVContentActivity.getIntent(fragment.getActivity(), movie, CoreNationApp.HomeItemType.Movies);
                fragment.startActivity(intent);
            }
        }
    }
}
