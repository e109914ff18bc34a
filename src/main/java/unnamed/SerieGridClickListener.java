/*
 * Opens the content page of a clicked TV show in the leanback grid. onItemClicked casts the item
 * to TVShow and skips a null item, a fragment with no activity and the empty placeholder.
 * Otherwise it builds the TVContentActivity intent from the show's backdrop and id with the
 * TvShows home type and starts it from the fragment.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.SerieVerticalGridFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Opens a TV show's content page on click; the items must be TVShow instances.
 */
public final class SerieGridClickListener implements OnItemViewClickedListener {

    final SerieVerticalGridFragment fragment;

    private SerieGridClickListener(SerieVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public SerieGridClickListener(SerieVerticalGridFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The cast throws ClassCastException for any item that is not a TVShow; a null item passes
        // the cast and is caught below.
        TVShow tvShow = (TVShow)item;
        // getActivity() is null once the fragment is detached, so no intent can be built then.
        if (tvShow != null && fragment.getActivity() != null) {
            // An empty placeholder (id 0 and no name) is skipped.
            if (!(tvShow.getShowId() == 0 && tvShow.getName() == null)) {
                Intent intent = TVContentActivity.getIntent(fragment.getActivity(), tvShow.getBackdrop(), tvShow.getShowId(), CoreNationApp.HomeItemType.TvShows);
                fragment.startActivity(intent);
            }
        }
    }
}
