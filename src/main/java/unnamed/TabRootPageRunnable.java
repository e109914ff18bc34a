/*
 * Moves the tab root's pager to the shared static current page with smooth scrolling, and does
 * nothing while the pager is null.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.TabRootFragment;

public class TabRootPageRunnable implements Runnable {

  final TabRootFragment fragment;

  public TabRootPageRunnable (TabRootFragment tabRootFragment) {
    this.fragment = tabRootFragment;
  }

  public void run() {
    if (this.fragment.mViewPager != null)
      this.fragment.mViewPager.setCurrentItem(TabRootFragment.mCurrentPage, true);
  }
}
