/*
 * Focus hooks for the main activity's custom frame layout. One routes an incoming focus request to
 * the headers fragment or the content fragment. The other calls toggleHeadersFragment according to
 * which dock gained a focused child.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.CustomFrameLayout;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.NowPlayingRowsFragment;
import com.dorlavia.streamnation.R;

public class ChildFocusListener implements CustomFrameLayout.OnChildFocusListener {
    final TVMainActivity activity;

    public ChildFocusListener(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onRequestFocusInDescendants(final int direction, final Rect rect) {
        boolean b = true;
        // A downward request with no source rectangle into a shown now-playing fragment returns
        // false without asking either fragment.
        if (this.activity.currentFragment != null && this.activity.currentFragment.getView() != null && rect == null && this.activity.currentFragment instanceof NowPlayingRowsFragment && direction == View.FOCUS_DOWN) {
            b = false;
        }
        else if ((this.activity.headersFragment.getView() == null || !this.activity.headersFragment.getView().requestFocus(direction, rect))
                && (this.activity.currentFragment == null || this.activity.currentFragment.getView() == null || !this.activity.currentFragment.getView().requestFocus(direction, rect))) {
            // Reached only when the headers view is missing or refuses focus and the content view
            // is missing or refuses too; the headers always get the first try.
            b = false;
        }
        return b;
    }

    @Override
    public void onRequestChildFocus(final View view, final View focused) {
        final int id = view.getId();
        // The content dock calls toggleHeadersFragment(false) and the headers dock calls it with
        // true; any other id does nothing.
        if (id == R.id.browse_container_dock) {
            this.activity.toggleHeadersFragment(false);
            return;
        }
        if (id == R.id.browse_headers_dock) {
            this.activity.toggleHeadersFragment(true);
        }
    }
}
