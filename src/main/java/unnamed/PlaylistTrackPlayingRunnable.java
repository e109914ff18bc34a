/*
 * Marks a track as playing in the playlist fragment's recycler adapter and redraws it, but only on
 * Android TV, with an adapter present and a non-null track.
 */
package unnamed;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.adapters.PlaylistTabletRecyclerAdapter;
import com.dorlavia.streamnation.fragments.content.PlaylistChildFragment;

public class PlaylistTrackPlayingRunnable implements Runnable {
    final PlaylistChildFragment fragment;
    Track track;

    public PlaylistTrackPlayingRunnable(PlaylistChildFragment fragment, Track track) {
        this.fragment = fragment;
        this.track = track;
    }

    public void run() {
        if (CoreNationApp.isAndroidTV() && this.fragment.mRecyclerAdapter != null) {
            // The cast assumes the adapter on Android TV is a PlaylistTabletRecyclerAdapter; any
            // other type throws ClassCastException.
            PlaylistTabletRecyclerAdapter playlistTabletRecyclerAdapter = (PlaylistTabletRecyclerAdapter) this.fragment.mRecyclerAdapter;
            if (this.track != null) {
                // Set before and after the adapter calls, so the flag is true when run returns.
                this.fragment.mJustChange = true;
                this.fragment.mAudioContentIdPlaying = this.track.getId();
                playlistTabletRecyclerAdapter.setAudioContentPlaying(this.track.getId());
                playlistTabletRecyclerAdapter.setAlbumIsPlaying(true);
                playlistTabletRecyclerAdapter.notifyDataSetChanged();
                this.fragment.mJustChange = true;
            }
        }
    }
}
