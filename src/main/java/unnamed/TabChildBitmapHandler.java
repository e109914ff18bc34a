/*
 * Handles the result of a background bitmap fetch for a tab child fragment: a message carrying an
 * object starts the blurred window background task on the thread pool, and an empty message
 * applies the default background.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.fragments.TabChildFragment;
import com.dorlavia.streamnation.utils.ApplyLocalBitmapToWindow;

public class TabChildBitmapHandler extends Handler {
  final TabChildFragment fragment;

  public TabChildBitmapHandler(TabChildFragment tabChildFragment, ConstructorMarker marker) {
    this(tabChildFragment);
  }

  private TabChildBitmapHandler(TabChildFragment tabChildFragment) {
    this.fragment = tabChildFragment;
  }

  public void handleMessage(Message message) {
    // Only whether obj is null matters; the task takes its content and id from the fragment.
    if (message.obj != null) {
      new ApplyLocalBitmapToWindow(this.fragment.getActivity(),
          this.fragment.mChoosedBlurredContent, this.fragment.mChoosedBlurredId, true).
          executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    } else {
      SlidingPanelActivity.applyDefaultBackground(this.fragment.getActivity());
    }

    // Cleared in both branches.
    this.fragment.mDownloadBitmapThread = null;
    super.handleMessage(message);
  }
}
