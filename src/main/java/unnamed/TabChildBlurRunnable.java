/*
 * Starts the blurred window background task for the fragment's chosen content and id, the same
 * call the bitmap handler makes, on the shared thread pool so it can run alongside other async
 * tasks.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.streamnation.fragments.TabChildFragment;
import com.dorlavia.streamnation.utils.ApplyLocalBitmapToWindow;

public class TabChildBlurRunnable implements Runnable {
  final TabChildFragment fragment;

  public TabChildBlurRunnable(TabChildFragment tabChildFragment) {
    this.fragment = tabChildFragment;
  }

  public void run() {
    new ApplyLocalBitmapToWindow(this.fragment.getActivity(),
        this.fragment.mChoosedBlurredContent, this.fragment.mChoosedBlurredId, true).
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }
}
