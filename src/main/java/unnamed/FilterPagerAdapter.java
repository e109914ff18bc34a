/*
 * Pager adapter for the filter root fragment, with one sort page when the fragment's filter screen
 * is the library screen and no pages otherwise. Titles come from string resources plus, at the
 * genre and friends positions, a count suffix read from the saved filter for the fragment's item
 * type and screen.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.adapters.SmartSupportFragmentStatePagerAdapter;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.activities.FilterActivity;
import com.dorlavia.streamnation.fragments.filter.FilterRootFragment;
import com.dorlavia.streamnation.fragments.filter.FilterSortFragment;
import androidx.fragment.app.FragmentManager;

public class FilterPagerAdapter extends SmartSupportFragmentStatePagerAdapter {
    final FilterRootFragment fragment;

    public FilterPagerAdapter(FilterRootFragment fragment, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragment = fragment;
    }

    /**
     * Position is not read: each page is a library-screen sort fragment given the root fragment as
     * its last argument.
     */
    public Fragment getItem(int position) {
        return FilterSortFragment.newInstance(this.fragment.mHomeItemType, FilterActivity.FilterType.FilterSort, FilterScreen.FilterScreenLibrary, this.fragment);
    }

    public int getCount() {
        // Yields 1 only for the library screen; a null or any other screen yields 0.
        return (this.fragment.mFilterScreen == null || this.fragment.mFilterScreen != FilterScreen.FilterScreenLibrary) ? 0 : 1;
    }

    public CharSequence getPageTitle(int position) {
        String title;
        Filter filter = FilterUtils.sharedInstance().getFilter(this.fragment.getActivity(), FilterUtils.getFilterKey(this.fragment.mHomeItemType, this.fragment.mFilterScreen));
        if (position == 0) {
            title = this.fragment.getString(2131296596);
        } else if (position != 1) {
            String friendsSuffix = "";
            // The suffix needs a non-null filter with at least one friend id; three ids give the
            // resource text followed by " (3)".
            if (!(filter == null || filter.getFromFriendsIds() == null || filter.getFromFriendsIds().size() <= 0)) {
                StringBuilder sb = new StringBuilder();

                sb.append(" (");
                sb.append(filter.getFromFriendsIds().size());
                sb.append(")");
                friendsSuffix = sb.toString();
            }
            StringBuilder sb2 = new StringBuilder();
            sb2.append(this.fragment.getString(2131296473));
            sb2.append(friendsSuffix);
            title = sb2.toString();
        } else {
            String genresSuffix = "";
            // Position 1 is the genre page, built the same way from the genre count; a missing or
            // empty genre list leaves the bare resource text.
            if (!(filter == null || filter.getGenres() == null || filter.getGenres().size() <= 0)) {
                StringBuilder sb3 = new StringBuilder();

                sb3.append(" (");
                sb3.append(filter.getGenres().size());
                sb3.append(")");
                genresSuffix = sb3.toString();
            }
            StringBuilder sb4 = new StringBuilder();
            sb4.append(this.fragment.getString(2131296474));
            sb4.append(genresSuffix);
            title = sb4.toString();
        }
        return title;
    }
}
