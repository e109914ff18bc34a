/*
 * Finishes a bar transition on the tab root fragment: if the fragment's flag says the bar is not
 * showing, it hides the action bar and the tab strip. It then syncs that flag with the real
 * action-bar state.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.TabRootFragment;

public class TabRootBarRunnable implements Runnable {
  final TabRootFragment fragment;

  public TabRootBarRunnable(TabRootFragment tabRootFragment) {
    this.fragment = tabRootFragment;
  }

  public void run() {
    TabRootFragment.sIsProgramaticMove = false;
    if ((!this.fragment.mIsBarShowing) && (this.fragment.isShowingActionBar()))
      this.fragment.hideActionBar();
    if ((this.fragment.mPagerSlidingTabStripContainer != null) && (!this.fragment.mIsBarShowing)) {
      this.fragment.mPagerSlidingTabStripContainer.setVisibility(View.GONE);
      // Brings the pager to the front in place of the hidden strip container.
      this.fragment.mViewPager.bringToFront();
    }
    // Synced last, so the checks above use the flag's earlier value.
    this.fragment.mIsBarShowing = this.fragment.isShowingActionBar();
  }
}
