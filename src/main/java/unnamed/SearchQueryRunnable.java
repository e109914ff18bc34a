/*
 * Launches the search fragment's query with the activity's last search text, autocomplete type and
 * home item type, first setting mSearchFragmentAdded; it does nothing when the fragment is null.
 */
package unnamed;

import com.dorlavia.streamnation.activities.SearchActivity;

public class SearchQueryRunnable implements Runnable {
    final SearchActivity activity;

    public SearchQueryRunnable(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mark query was activated
        if (activity != null && activity.mSearchFragment != null) {
            activity.mSearchFragmentAdded = true;

            activity.mSearchFragment.launchQuery(activity.mLastSearch, activity.mAutocompleteType, activity.mHomeItemType);
        }
    }
}
