/*
 * Passes each click in the search results, unchanged, to the search fragment's
 * onItemClickedStacked, which does the actual handling.
 */
package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class SearchClickListener2 implements OnItemViewClickedListener {

    final TVSearchFragment fragment;

    /**
     * Both construction paths end here, and the fragment is the only state this listener keeps.
     */
    private SearchClickListener2(TVSearchFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public SearchClickListener2(TVSearchFragment fragment, LoadRowsRunnable unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        fragment.onItemClickedStacked(itemViewHolder,item,rowViewHolder,row);
    }
}
