/*
 * Opens TV show screens from the series rows. A show id of -1 opens a header grid for the whole
 * row, built from the ArrayCustomAdapter's filter and the TvShows item type. Any other show opens
 * its content screen, with its backdrop passed along with its id.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.fragment.SeriesRowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class SeriesRowsClickListener implements OnItemViewClickedListener {

    final SeriesRowsFragment fragment;

    public SeriesRowsClickListener(SeriesRowsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            // Every non-null item must be a TVShow, or the cast throws; null items are ignored.
            TVShow tvShow = (TVShow) item;

            if (tvShow.getShowId() == -1) {

                // The grid opens only for a ListRow backed by an ArrayCustomAdapter; in any other
                // case a click on id -1 does nothing.
                if (row != null && row instanceof ListRow) {
                    ListRow listRow = ((ListRow) row);

                    if (listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                        Intent intent = new Intent(fragment.getActivity(), TVHeaderGridActivity.class);
                        intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) listRow.getAdapter()).getFilter());
                        // Only the filter and the TvShows item type are attached; unlike the music
                        // grids, no music view type is sent.
                        intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.TvShows);

                        fragment.getActivity().startActivity(intent);
                    }
                }
            } else {

                // Id 0 with a null name is skipped; show id 0 with a name still opens.
                if (!(tvShow.getShowId() == 0 && tvShow.getName() == null)) {
                    Intent intent = TVContentActivity.getIntent(fragment.getActivity(), tvShow.getBackdrop(), tvShow.getShowId(), CoreNationApp.HomeItemType.TvShows);
                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }
}
