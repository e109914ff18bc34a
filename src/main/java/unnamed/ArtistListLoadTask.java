/*
 * Runs the artist list fragment's artist-state setup on an AsyncTask worker thread, then redraws
 * the fragment's adapter on the UI thread once that setup returns. Both steps read the held
 * fragment's fields.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.streamnation.fragments.music.ArtistListFragment;

public class ArtistListLoadTask extends AsyncTask {
    final ArtistListFragment fragment;

    private ArtistListLoadTask(ArtistListFragment artistListFragment) {
        this.fragment = artistListFragment;
    }

    // Accessor constructor used by the enclosing fragment
    public ArtistListLoadTask(ArtistListFragment artistListFragment, ArtistListLoadTaskTag artistListLoadTaskTag) {
        this(artistListFragment);
    }

    protected Object doInBackground(Object[] objArr) {
        return loadArtistsState();
    }

    protected void onPostExecute(Object obj) {
        refreshAdapter((Void) obj);
    }

    /**
     * Returns null because the work is done through the fragment and nothing is passed to
     * onPostExecute.
     */
    protected Void loadArtistsState(Void... voidArr) {
        this.fragment.setArtistsState();
        return null;
    }

    protected void refreshAdapter(Void voidR) {
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(voidR);
    }
}
