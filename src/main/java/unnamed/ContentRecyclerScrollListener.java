/*
 * Forwards each recycler scroll to the content fragment's setAlpha, passing this event's vertical
 * delta dy rather than an absolute offset.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.streamnation.fragments.content.ContentChildFragment;

public class ContentRecyclerScrollListener extends RecyclerView.OnScrollListener {
  final ContentChildFragment fragment;

  public ContentRecyclerScrollListener(ContentChildFragment contentChildFragment) {
    this.fragment = contentChildFragment;
  }

  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    fragment.setAlpha(recyclerView, dy);
  }
}
