/*
 * Click handler for a season view: reads the season from the view's tag, prefers the season with
 * the same number from the fragment's show, builds it in the fragment, and leaves the clicked view
 * as the only activated child of the season container.
 */
package unnamed;

import android.view.View;

import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.streamnation.fragments.content.TVShowChildFragment;

public class TVShowSeasonClickListener implements View.OnClickListener {
    final TVShowChildFragment fragment;

    public TVShowSeasonClickListener(TVShowChildFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        TVShowSeason tVShowSeason = (TVShowSeason) view.getTag();
        if (tVShowSeason != null || tVShowSeason.getEpisodes().size() == 0) {
            TVShowSeason tVShowSeasonForNumber = TVShow.getTVShowSeasonForNumber(this.fragment.mTVShow, tVShowSeason.getSeasonNumber());
            // The lookup result replaces the tag's season only when found; otherwise the tag's
            // season is used.
            if (tVShowSeasonForNumber != null) {
                tVShowSeason = tVShowSeasonForNumber;
            }
        }
        this.fragment.createSeason(tVShowSeason, true);
        for (int i = 0; i < this.fragment.mSeasonContainer.getChildCount(); i++) {
            // equals skips the clicked view here; it is activated after the loop.
            if (!this.fragment.mSeasonContainer.getChildAt(i).equals(view)) {
                this.fragment.mSeasonContainer.getChildAt(i).setActivated(false);
            }
        }
        view.setActivated(true);
    }
}
