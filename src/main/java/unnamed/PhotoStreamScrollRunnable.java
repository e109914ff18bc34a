/*
 * Scrolls the photo stream to a stored position only while the grid exists and its first visible
 * item is still position 0; once the grid has moved from the top, nothing happens.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.PhotoStreamFragment;

public class PhotoStreamScrollRunnable implements Runnable {
  final PhotoStreamFragment fragment;
  int position;

  public PhotoStreamScrollRunnable(PhotoStreamFragment photoStreamFragment, int position) {
    this.fragment = photoStreamFragment;
    this.position = position;
  }

  public void run() {
    if ((this.fragment.mGridView != null) && (this.fragment.mGridView.getFirstVisiblePosition() == 0)) {
      this.fragment.scrollToPosition(position);
    }
  }
}
