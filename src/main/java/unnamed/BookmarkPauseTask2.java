/*
 * Runs the view's pause bookmarking off the main thread as an AsyncTask. The first Boolean passed
 * to execute goes to bookmarkLastPauseOnCurrentThread. The finishing step only calls the base
 * onPostExecute.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.views.widget.nowplaying.VideoNowPlayerView;

public class BookmarkPauseTask2 extends
		AsyncTask<Boolean, Void, Void> {

	final VideoNowPlayerView view;
	
	private BookmarkPauseTask2(VideoNowPlayerView view) {
		this.view = view;
	}

	public BookmarkPauseTask2(VideoNowPlayerView view, ProgressSeekListener listener) {
		this(view);
	}
	
	@Override
	protected Void doInBackground(Boolean... params) {
		return bookmarkInBackground(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishBookmark(result);
	}

	protected Void bookmarkInBackground(Boolean... params) {
		// execute must be given at least one Boolean, or reading params[0] throws.
		view.bookmarkLastPauseOnCurrentThread(params[0]);
		return null;
	}

	protected void finishBookmark(Void result) {
		super.onPostExecute(result);
	}

}
