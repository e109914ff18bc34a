/*
 * Handles clicks on the one popup-menu item it was built for, storing in the activity's
 * background-audio flag the inverse of that item's checked state.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorlavia.streamnation.activities.TVExoPlayerActivity;

public class BackgroundAudioMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TVExoPlayerActivity activity;
    final MenuItem item;

    public BackgroundAudioMenuListener(TVExoPlayerActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item == this.item) {
            // The item's checked state is not changed here, so the flag becomes true when the item
            // is currently unchecked; returning false lets other handling see other items.
            activity.enableBackgroundAudio = !item.isChecked();
            return true;
        }
        return false;
    }
}
