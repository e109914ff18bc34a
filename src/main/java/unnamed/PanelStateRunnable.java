/*
 * Settles the sliding-up panel when run: a hidden panel is collapsed, and when
 * mIsFromChromeCastNotif or the static sShouldForceExpand is set, it is expanded and the action
 * bar hidden. Both request flags are then cleared and mTagSlidingEvent reset; nothing happens
 * without a panel layout.
 */
package unnamed;

import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.views.widget.nowplaying.NowPlayingViewContainer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PanelStateRunnable implements Runnable {
    final SlidingPanelActivity activity;

    public PanelStateRunnable(SlidingPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mSlidingUpPanelLayout != null) {
            activity.mTagSlidingEvent = false;
            if (activity.mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                activity.mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            // Expansion follows the collapse, so a hidden panel with a pending request goes
            // HIDDEN, then COLLAPSED, then EXPANDED.
            if (activity.mIsFromChromeCastNotif || NowPlayingViewContainer.sShouldForceExpand) {
                activity.mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                if (activity.getSupportActionBar() != null) activity.getSupportActionBar().hide();
                // The flag is static and shared by every instance, so clearing it here stops later
                // runs from expanding until something sets it again.
                NowPlayingViewContainer.sShouldForceExpand = false;
            }
            activity.mIsFromChromeCastNotif = false;
        }
    }
}
