/*
 * Shows the play queue as a list of tracks and marks which one the MusicService is playing or has
 * paused. setAudioTracks takes a new track list, fills in missing album and artist data through
 * the service, sets each track's state, and rebuilds the adapter. updateAudioContents later
 * refreshes the same data and states on both the stored list and the adapter's items at matching
 * positions, then notifies observers. Both record the current track's index, which
 * getPlayingPosition returns.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import com.dorlavia.MusicService;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Track.TrackState;

import java.util.ArrayList;

import unnamed.ObjectListAdapter;
import androidx.leanback.widget.Presenter;

public class ArrayNowPlayingAdapter extends ObjectListAdapter
{
    private ArrayList<Track> mAudioTracks;
    private MusicService mMusicService;

    /**
     * Index of the current track in mAudioTracks; it keeps its old value when the current track is
     * not found.
     */
    private int mPlayingPosition;

    public ArrayNowPlayingAdapter(Presenter config) {
        super(config);
    }

    public void setAudioTracks(ArrayList<Track> audioTracks, MusicService musicService)
    {
        mAudioTracks = audioTracks;
        mMusicService = musicService;
        if (mMusicService != null)
        {
            boolean isPlaying = mMusicService.isPlaying();
            Track currentTrack = mMusicService.getCurrentTrack();
            // State is set only when a service is present; without one, the tracks are shown as
            // they came.
            if (mAudioTracks != null && mMusicService != null)
            {
                int position = -1;
                for (Track track : mAudioTracks)
                {
                    position ++;
                    if (track != null)
                    {
                        if (track.getAlbum() == null)
                        {
                            // Missing album and artist data are looked up by the track's own ids,
                            // so later calls do no lookups for tracks that already have them.
                            track.setAlbum(mMusicService.getAlbum(track.getAlbumId()));
                        }
                        if (track.getArtist() == null)
                        {
                            track.setArtist(mMusicService.getArtist(track.getArtistId()));
                        }
                        // Tracks match by id: the current one gets Playing or Paused from
                        // isPlaying, and every other track's state is reset to null.
                        if (currentTrack != null && currentTrack.getId() == track.getId())
                        {
                            track.setTrackState(isPlaying ? TrackState.Playing : TrackState.Paused);
                            mPlayingPosition = position;
                        }
                        else {
                            track.setTrackState(null);
                        }
                    }
                }
            }
        }

        // The adapter is rebuilt even without a service or tracks; a null list leaves it empty.
        clear();
        if (mAudioTracks != null)
        {
            addAll(0, mAudioTracks);
        }
    }

    /**
     * Refreshes in place instead of rebuilding, and relies on the adapter holding at least as many
     * items as mAudioTracks, in the order set by setAudioTracks.
     */
    public void updateAudioContents(MusicService musicService)
    {
        mMusicService = musicService;
        if (mMusicService != null)
        {
            boolean isPlaying = mMusicService.isPlaying();
            Track currentTrack = mMusicService.getCurrentTrack();
            if (mAudioTracks != null && mMusicService != null && currentTrack != null)
            {
                int position = -1;
                for (Track track : mAudioTracks)
                {
                    position ++;
                    // Reads the adapter's item at the same index; both objects are updated because
                    // they can be separate instances.
                    Track adapterTrack = (Track) get(position);
                    if (track != null && adapterTrack != null)
                    {
                        if (track.getAlbum() == null)
                        {
                            track.setAlbum(mMusicService.getAlbum(track.getAlbumId()));
                        }
                        if (track.getArtist() == null)
                        {
                            track.setArtist(mMusicService.getArtist(track.getArtistId()));
                        }
                        if (adapterTrack.getAlbum() == null)
                        {
                            // The adapter item's data is looked up with the stored track's ids, so
                            // the two stay aligned by position.
                            adapterTrack.setAlbum(mMusicService.getAlbum(track.getAlbumId()));
                        }
                        if (adapterTrack.getArtist() == null)
                        {
                            adapterTrack.setArtist(mMusicService.getArtist(track.getArtistId()));
                        }
                        if (currentTrack.getId() == track.getId())
                        {
                            track.setTrackState(isPlaying ? TrackState.Playing : TrackState.Paused);
                            adapterTrack.setTrackState(isPlaying ? TrackState.Playing : TrackState.Paused);
                            mPlayingPosition = position;
                        }
                        else {
                            track.setTrackState(null);
                            adapterTrack.setTrackState(null);
                        }
                    }
                }
            }
        }

        // Always runs, even when nothing was updated, so bound views redraw with the current
        // states.
        notifyChanged();
    }

    public int getPlayingPosition() {
        return mPlayingPosition;
    }
}
