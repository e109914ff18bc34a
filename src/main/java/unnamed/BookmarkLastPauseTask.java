package unnamed;

import android.os.AsyncTask;

import com.dorlavia.fragment.video.ExoPlayerFragment;

/**
 * Runs the fragment's last-pause bookmark off the main thread. The Boolean passed to execute says
 * whether the bookmark is for a cast session.
 */
public class BookmarkLastPauseTask extends AsyncTask<Boolean, Void, Void> {

    final ExoPlayerFragment fragment;

    private BookmarkLastPauseTask(ExoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The listener argument is ignored; it only selects this constructor.
     */
    public BookmarkLastPauseTask(ExoPlayerFragment fragment, SubtitleClickListener listener) {
        this(fragment);
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // Only the first parameter is read, so execute needs at least one Boolean.
        fragment.bookmarkLastPauseOnCurrentThread(params[0]);
        return null;
    }
}
