/*
 * Sets the search screen background to the image of the focused result, by casting the item to
 * SearchStandardObject and passing its imgUrl to updateBackground.
 */
package unnamed;

import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class SearchSelectListener implements OnItemViewSelectedListener {

    final TVSearchFragment fragment;

    private SearchSelectListener(TVSearchFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public SearchSelectListener(TVSearchFragment fragment, LoadRowsRunnable unused) {
        this(fragment);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            // Every non-null item in these rows must be a SearchStandardObject, or the cast
            // throws; a null item leaves the background unchanged.
            SearchStandardObject sst = (SearchStandardObject) item;
            fragment.updateBackground(sst.imgUrl);
        }
    }
}
