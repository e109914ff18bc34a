/*
 * Forwards a click on a playlist row to the adapter's playlist interface, asking it to play the
 * playlist at the position captured at construction; with no interface set, the click is ignored.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.adapters.PlaylistListAdapter;

public class PlaylistPlayClickListener implements View.OnClickListener {
    final PlaylistListAdapter adapter;
    final int position;

    public PlaylistPlayClickListener(PlaylistListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.mPlaylistListInterface != null) {
            adapter.mPlaylistListInterface.playPlaylist(position);
        }
    }
}
