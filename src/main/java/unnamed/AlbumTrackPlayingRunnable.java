/*
 * Marks a track as the playing one in the album tablet fragment's recycler adapter and redraws the
 * list; a null track changes nothing.
 */
package unnamed;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.fragments.content.tablet.AlbumTabletFragment;

public class AlbumTrackPlayingRunnable implements Runnable {
    final AlbumTabletFragment fragment;
    Track track;

    public AlbumTrackPlayingRunnable(AlbumTabletFragment fragment, Track track) {
        this.fragment = fragment;
        this.track = track;
    }

    public void run() {
        if (this.track != null) {
            // The flag is set both before and after the adapter calls, so it is true when run
            // returns whatever happens between.
            this.fragment.mJustChange = true;
            this.fragment.mAudioContentIdPlaying = this.track.getId();
            this.fragment.mRecyclerAdapter.setAudioContentPlaying(this.track.getId());
            this.fragment.mRecyclerAdapter.setAlbumIsPlaying(true);
            this.fragment.mRecyclerAdapter.notifyDataSetChanged();
            this.fragment.mJustChange = true;
        }
    }
}
