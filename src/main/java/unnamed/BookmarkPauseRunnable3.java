/*
 * Records the view's last pause position, then queues the view's BookmarkPause runnable on its
 * handler to run again after 60000 ms.
 */
package unnamed;

import com.dorlavia.views.widget.nowplaying.VideoNowPlayerView;

public class BookmarkPauseRunnable3 implements Runnable {
	final VideoNowPlayerView view;
	
	public BookmarkPauseRunnable3(VideoNowPlayerView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.bookmarkLastPause(false);
		view.mHandler.postDelayed(view.BookmarkPause, 60000);
	}

}
