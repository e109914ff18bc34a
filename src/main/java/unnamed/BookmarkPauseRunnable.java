/*
 * Calls bookmarkLastPause(false) on the fragment, then reposts the fragment's BookmarkPause task
 * on its mHandler to run again after 60000 ms (one minute).
 */
package unnamed;

import com.dorlavia.fragment.video.ExoPlayerFragment;

public class BookmarkPauseRunnable implements Runnable {
    final ExoPlayerFragment fragment;

    public BookmarkPauseRunnable(ExoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.bookmarkLastPause(false);
        fragment.mHandler.postDelayed(fragment.BookmarkPause, 60000);
    }
}
