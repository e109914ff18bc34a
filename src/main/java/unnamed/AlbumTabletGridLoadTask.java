/*
 * Loads album states for the tablet grid fragment on an AsyncTask worker thread, then redraws the
 * grid's adapter on the UI thread after loading returns. Both steps work through fields of the
 * held fragment.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.streamnation.fragments.music.AlbumTabletGridFragment;

public class AlbumTabletGridLoadTask extends AsyncTask {
    final AlbumTabletGridFragment fragment;

    private AlbumTabletGridLoadTask(AlbumTabletGridFragment albumTabletGridFragment) {
        this.fragment = albumTabletGridFragment;
    }

    // Accessor constructor used by the enclosing fragment
    public AlbumTabletGridLoadTask(AlbumTabletGridFragment albumTabletGridFragment, AlbumTabletGridLoadTaskTag albumTabletGridLoadTaskTag) {
        this(albumTabletGridFragment);
    }

    protected Object doInBackground(Object[] objArr) {
        return loadAlbumStates();
    }

    protected void onPostExecute(Object obj) {
        refreshAdapter((Void) obj);
    }

    protected Void loadAlbumStates(Void... voidArr) {
        this.fragment.albumStates();
        return null;
    }

    protected void refreshAdapter(Void voidR) {
        // With a null adapter the redraw is skipped, but the base onPostExecute is still reached.
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(voidR);
    }
}
