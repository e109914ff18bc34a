/*
 * Sets up artist states for the artist tablet grid fragment on an AsyncTask worker thread, then
 * redraws the grid adapter on the UI thread after setup returns. Both steps act on the held
 * fragment's fields.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.streamnation.fragments.music.ArtistTabletGridFragment;

public class ArtistTabletGridLoadTask extends AsyncTask {
    final ArtistTabletGridFragment fragment;

    private ArtistTabletGridLoadTask(ArtistTabletGridFragment artistTabletGridFragment) {
        this.fragment = artistTabletGridFragment;
    }

    // Accessor constructor used by the enclosing fragment
    public ArtistTabletGridLoadTask(ArtistTabletGridFragment artistTabletGridFragment, ArtistTabletGridLoadTaskTag artistTabletGridLoadTaskTag) {
        this(artistTabletGridFragment);
    }

    protected Object doInBackground(Object[] objArr) {
        return loadArtistsState();
    }

    protected void onPostExecute(Object obj) {
        refreshAdapter((Void) obj);
    }

    protected Void loadArtistsState(Void... voidArr) {
        this.fragment.setArtistsState();
        return null;
    }

    protected void refreshAdapter(Void voidR) {
        // A null adapter skips only the redraw; the base onPostExecute still runs afterwards.
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(voidR);
    }
}
