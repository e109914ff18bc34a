/*
 * One-shot layout listener that sizes photo stream items to fit the grid's width once that width
 * is known.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.dorlavia.streamnation.fragments.PhotoStreamFragment;

public class PhotoStreamLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final PhotoStreamFragment fragment;

  public PhotoStreamLayoutListener(PhotoStreamFragment photoStreamFragment) {
    this.fragment = photoStreamFragment;
  }

  public void onGlobalLayout() {
    if (this.fragment.getActivity() != null) {
      // item height = grid width divided by the column count resource
      this.fragment.mPhotoStreamAdapter.setItemHeight(
          this.fragment.mGridView.getWidth() / this.fragment.getResources().
              getInteger(2131558401));
    }
    // Removed after the first callback whether or not an activity was present, so the height is
    // set at most once per registration; e.g. a 1080 px grid with 3 columns gets 360 px items.
    this.fragment.mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  }
}
