package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;

/**
 * Tells the autocomplete host when the user starts dragging the result list (it hides the
 * keyboard).
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    final AutocompleteSearchFragment fragment;

    public RecyclerScrollListener(AutocompleteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && fragment.mAutocompleteInterface != null) {
            fragment.mAutocompleteInterface.onScroll();
        }
    }
}
