/*
 * Forwards a click on an album row to the adapter's album-list interface, asking it to play the
 * album at the position captured when the listener was built.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.adapters.AlbumListAdapter;

public class AlbumPlayClickListener implements View.OnClickListener {
    final AlbumListAdapter adapter;
    final int position;

    public AlbumPlayClickListener(AlbumListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The interface may be unset; then the click is ignored.
        if (adapter.mAlbumListInterface != null) {
            adapter.mAlbumListInterface.playAlbum(position);
        }
    }
}
