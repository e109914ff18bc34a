/*
 * Advances the landing screen's background to the next image with a fade, then posts the
 * fragment's ChangeBg runnable again after 7 seconds.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.connection.TVLandingFragment;

public class TVLandingBackgroundRunnable implements Runnable {
  final TVLandingFragment fragment;

  public TVLandingBackgroundRunnable(TVLandingFragment tvLandingFragment) {
    fragment = tvLandingFragment;
  }

  public void run() {
    fragment.i++;

    // Wraps the index, so with three images it cycles 0, 1, 2, 0.
    if (fragment.i >= fragment.resId.length) {
      fragment.i = 0;
    }
    TVLandingFragment.setImageBitmapWithFade(fragment.mImageView,
        fragment.resId[fragment.i]);

    fragment.mHandler.postDelayed(fragment.ChangeBg, 7000L);
  }
}
