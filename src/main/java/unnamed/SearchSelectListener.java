package unnamed;

import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;

/**
 * Sets the search background from the selected item's image URL; a null item leaves it unchanged.
 */
public final class SearchSelectListener implements ItemViewSelectedListener {

    final TVSearchFragment fragment;

    private SearchSelectListener(TVSearchFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public SearchSelectListener(TVSearchFragment fragment, LoadRowsRunnable unused) {
        this(fragment);
    }

    @Override
    public void onItemSelected(BaseViewHolder itemViewHolder, Object item, RowViewHolder rowViewHolder, BaseRow row) {
        if (item != null) {
            // Every non-null item in the search rows must be a SearchStandardObject.
            SearchStandardObject sst = (SearchStandardObject) item;
            fragment.updateBackground(sst.imgUrl);
        }
    }
}
