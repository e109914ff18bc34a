/*
 * Turns a player preference on or off from a popup menu: the item with id 0 disables it, any other
 * id enables it, and every click is reported as handled by returning true.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.dorlavia.streamnation.activities.TVExoPlayerActivity;

public class MenuItemToggleListener implements PopupMenu.OnMenuItemClickListener {
    final TVExoPlayerActivity activity;

    public MenuItemToggleListener(TVExoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == 0) {
            PlayerPreferences.setEnabled(false);
        } else {
            PlayerPreferences.setEnabled(true);
        }

        return true;
    }
}
