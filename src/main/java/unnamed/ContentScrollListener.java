/*
 * Forwards scroll changes of a notifying scroll view to the content fragment's setAlpha, passing
 * the new absolute top offset t.
 */
package unnamed;

import android.widget.ScrollView;

import com.dorlavia.streamnation.fragments.content.ContentChildFragment;
import com.dorlavia.views.widget.NotifyingScrollView;

public class ContentScrollListener implements NotifyingScrollView.OnScrollChangedListener {
  final ContentChildFragment fragment;

  public ContentScrollListener(ContentChildFragment contentChildFragment) {
    fragment = contentChildFragment;
  }

  public void onScrollChanged(ScrollView scrollView,
      int l, int t, int oldl, int oldt) {
    // Unlike the recycler listener's dy, t is the total scroll from the top, e.g. 300 after
    // scrolling 300 pixels down.
    fragment.setAlpha(scrollView, t);
  }
}
