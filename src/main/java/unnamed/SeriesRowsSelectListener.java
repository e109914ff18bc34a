/*
 * Records the focused row in the series screen and sets the background to the focused show's
 * backdrop, or its cover when the backdrop is null. It then calls animateTopLayout with whether
 * the row id is 0.
 */
package unnamed;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.androidtv.ui.fragment.SeriesRowsFragment;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class SeriesRowsSelectListener implements OnItemViewSelectedListener {

    final SeriesRowsFragment fragment;

    public SeriesRowsSelectListener(SeriesRowsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            // Row must be non-null whenever item is, and the row id is stored before the TVShow
            // cast.
            fragment.mCurrentSelectedRow = (int)row.getId();
            TVShow tvShow = (TVShow) item;
            String url = tvShow.getBackdrop();

            if (url == null) {
                url = tvShow.getCover();
            }

            fragment.setBackgroundURI(url);
            fragment.animateTopLayout(row.getId() == 0);
        }
    }
}
