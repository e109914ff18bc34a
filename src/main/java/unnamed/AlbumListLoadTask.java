/*
 * Runs the fragment's album-state loading as an AsyncTask, with doInBackground on a worker thread,
 * then refreshes the fragment's list adapter in onPostExecute on the UI thread. Both steps read
 * fields of the held fragment directly.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.streamnation.fragments.music.AlbumListFragment;

public class AlbumListLoadTask extends AsyncTask {
    final AlbumListFragment fragment;

    private AlbumListLoadTask(AlbumListFragment albumListFragment) {
        this.fragment = albumListFragment;
    }

    // Accessor constructor used by the enclosing fragment
    public AlbumListLoadTask(AlbumListFragment albumListFragment, AlbumListLoadTaskTag albumListLoadTaskTag) {
        this(albumListFragment);
    }

    protected Object doInBackground(Object[] objArr) {
        return loadAlbumStates();
    }

    protected void onPostExecute(Object obj) {
        // The result is always null and is cast to Void only to match the typed refresh method.
        refreshAdapter((Void) obj);
    }

    protected Void loadAlbumStates(Void... voidArr) {
        this.fragment.albumStates();
        return null;
    }

    protected void refreshAdapter(Void voidR) {
        if (this.fragment.mAdapter != null) {
            this.fragment.mAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(voidR);
    }
}
