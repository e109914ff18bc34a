/*
 * Click listener that calls the tab child fragment's onRefresh on every click, whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.TabChildFragment;

public class TabChildRefreshListener implements View.OnClickListener {
  final TabChildFragment fragment;

  public TabChildRefreshListener(TabChildFragment tabChildFragment) {
    this.fragment = tabChildFragment;
  }

  public void onClick(View view) {
    this.fragment.onRefresh();
  }
}
