/*
 * Runs the fragment's pause-bookmark routine on a background thread, passing the flag given to
 * execute and the playback position captured at construction.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment;

public class BookmarkPauseTask  extends AsyncTask<Boolean,Void,Void> {

    final PlaybackOverlayFragment fragment;
    long position;

    public BookmarkPauseTask(PlaybackOverlayFragment fragment, long position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Boolean... voids) {
        // Only the first execute argument is read, so execute must be called with at least one
        // Boolean.
        fragment.bookmarkLastPauseOnCurrentThread(voids[0], position);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
