/*
 * Clears focus from the search activity's search view when run, doing nothing if the activity or
 * its search view is null; as a Runnable, the call can be deferred.
 */
package unnamed;

import com.dorlavia.streamnation.activities.SearchActivity;

public class SearchFocusClearRunnable implements Runnable {
    final SearchActivity activity;

    public SearchFocusClearRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Clear focus from the search view
        if (activity != null && activity.mSearchView != null) {
            activity.mSearchView.clearFocus();
        }
    }
}
