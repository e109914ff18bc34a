/*
 * Keeps a PagerSlidingTabStrip in step with its ViewPager. It tracks the scroll position, scrolls
 * the tab row and updates the active tab, then forwards each event to the strip's delegate
 * listener when one is set.
 */
package unnamed;

import com.dorlavia.views.PagerSlidingTabStrip;
import androidx.viewpager.widget.ViewPager;

public class TabStripPageListener implements ViewPager.OnPageChangeListener {

    final PagerSlidingTabStrip tabStrip;

    private TabStripPageListener(PagerSlidingTabStrip strip) {
        tabStrip = strip;
    }

    public TabStripPageListener(PagerSlidingTabStrip strip, TabStripMarker marker) {
        this(strip);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Skipped when no tab exists at this position; the delegate is still notified. An offset
        // of 0.25 on a tab 200 pixels wide scrolls 50 pixels past it.
        if (tabStrip.tabsContainer != null && tabStrip.tabsContainer.getChildCount() > position && tabStrip.tabsContainer.getChildAt(position) != null) {
            tabStrip.currentPosition = position;
            tabStrip.currentPositionOffset = positionOffset;

            tabStrip.scrollToChild(position, (int) (tabStrip.tabsContainer.getChildAt(position).getWidth() * positionOffset));

            tabStrip.invalidate();
        }

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is the pager's idle state, so the strip snaps to the current page with no
        // offset.
        if (state == 0) {
            tabStrip.scrollToChild(tabStrip.pager.getCurrentItem(), 0);
        }

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabStrip.tabSwitch) {
            tabStrip.updateActivateTab(position);
        }

        // justChangedTab lasts for one selection only. If it was not set, changeFromTap is
        // cleared; either way, the flag is reset afterwards.
        if (tabStrip.justChangedTab == false) {
            tabStrip.changeFromTap = false;
        }

        tabStrip.justChangedTab = false;

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageSelected(position);
        }
    }
}
