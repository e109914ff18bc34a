/*
 * Chains two menu handlers: the wrapped listener gets the click first, and only if it is absent or
 * declines does the activity's track-item handler run for the stored track index.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorlavia.streamnation.activities.TVExoPlayerActivity;

public class ChainedMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final TVExoPlayerActivity activity;
    final PopupMenu.OnMenuItemClickListener listener;
    final int trackIndex;

    public ChainedMenuItemClickListener(TVExoPlayerActivity activity, PopupMenu.OnMenuItemClickListener listener, int trackIndex) {
        this.activity = activity;
        this.listener = listener;
        this.trackIndex = trackIndex;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The short-circuit OR skips onTrackItemClick once the wrapped listener returns true; the
        // result is true if either one consumed the click.
        return (listener != null && listener.onMenuItemClick(item)) || activity.onTrackItemClick(item, trackIndex);
    }
}
