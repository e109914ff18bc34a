package unnamed;

import com.dorlavia.data.model.Artist;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.ArtistVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.VerticalGridFragment;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Follows the selection in the artist grid: shows the list thumbnail as background, slides the
 * header in on the first row and asks the adapter for the next page near the end.
 */
public final class ArtistGridSelectedListener implements OnItemViewSelectedListener {

    /**
     * Items per page of the grid adapters.
     */
    private static final int PAGE_SIZE = 24;

    final ArtistVerticalGridFragment fragment;

    private ArtistGridSelectedListener(ArtistVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public ArtistGridSelectedListener(ArtistVerticalGridFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item == null) {
            return;
        }
        fragment.updateBackground(ContentUtils.getThumbForList((Artist)item).getUri());

        int position = fragment.getSelectedPosition();
        fragment.mLastSelectedPosition = position;
        int columns = VerticalGridFragment.NUM_COLUMNS;
        if (fragment.mVerticalGridFragmentPositionListener != null) {
            fragment.mVerticalGridFragmentPositionListener.showHeader(position < columns);
        }
        // Two rows before the end the next page is requested, unless the last page came back
        // short; the adapter ignores the call while loading.
        if (fragment.mAdapter != null) {
            int size = fragment.mAdapter.size();
            if (size > 0 && size % PAGE_SIZE == 0 && position >= size - 2 * columns) {
                fragment.mAdapter.loadMore();
            }
        }
    }
}
