package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;

/**
 * Forwards every click to the fragment's onItemClickedStacked unchanged, null items included.
 */
public final class SearchClickListener2 implements ItemViewClickedListener {

    final TVSearchFragment fragment;

    private SearchClickListener2(TVSearchFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public SearchClickListener2(TVSearchFragment fragment, LoadRowsRunnable unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(BaseViewHolder itemViewHolder, Object item, RowViewHolder rowViewHolder, BaseRow row) {
        fragment.onItemClickedStacked(itemViewHolder,item,rowViewHolder,row);
    }
}
