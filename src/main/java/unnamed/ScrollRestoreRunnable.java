package unnamed;

import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;

/**
 * Re-attaches the result list's scroll listener once the programmatic scroll to the top is over.
 */
public class ScrollRestoreRunnable implements Runnable {

    final AutocompleteSearchFragment fragment;

    public ScrollRestoreRunnable(AutocompleteSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.mRecyclerView != null) {
            fragment.mRecyclerView.setOnScrollListener(fragment.OnScrollListener);
        }
    }
}
