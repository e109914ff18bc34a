package unnamed;

import android.os.AsyncTask;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;

public class TrackStateSyncTask extends AsyncTask<Void, Void, Void> {

	final ArrayTracksAdapter adapter;

	private TrackStateSyncTask(ArrayTracksAdapter adapter) {
		this.adapter = adapter;
	}

	// Public entry point; the loader argument is not used
	public TrackStateSyncTask(ArrayTracksAdapter adapter, MusicPageLoader loader) {
		this(adapter);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (adapter.mMusicService != null) {

			boolean isPlaying = adapter.mMusicService.isPlaying();
			Track current = adapter.mMusicService.getCurrentTrack();
			// Reset first, so a list without the current track keeps -1.
			adapter.mPlayingPosition = -1;

			if (adapter.mTracks != null && adapter.mTracks.getTracks() != null && adapter.mMusicService != null) {
				if (current != null) {
					int index = -1;
					// The loop walks the track list and, at the same index, the adapter's own
					// items, so both copies get the same state. The index starts at -1 so that the
					// first increment makes it 0.
					for (Track track : adapter.mTracks.getTracks()) {
						index++;
						Track trackItem = (Track) adapter.get(index);
						if (track != null) {
							// An entry with no adapter item at the same index is skipped and keeps
							// its previous state.
							if (trackItem == null) {
								continue;
							}
							if (track.getAlbum() == null) {
								track.setAlbum(adapter.mMusicService.getAlbum(track.getAlbumId()));
							}
							if (track.getArtist() == null) {
								track.setArtist(adapter.mMusicService.getArtist(track.getArtistId()));
							}
							if (trackItem.getAlbum() == null) {
								// The adapter's copy is filled using the ids from the list copy,
								// which relies on both holding the same track at each index.
								trackItem.setAlbum(adapter.mMusicService.getAlbum(track.getAlbumId()));
							}
							if (trackItem.getArtist() == null) {
								trackItem.setArtist(adapter.mMusicService.getArtist(track.getArtistId()));
							}
							// Tracks are matched by id. If several entries share the current id,
							// each one is marked, and mPlayingPosition ends at the last of them.
							if (current.getId() == track.getId()) {
								track.setTrackState(isPlaying ? Track.TrackState.Playing : Track.TrackState.Paused);
								trackItem.setTrackState(isPlaying ? Track.TrackState.Playing : Track.TrackState.Paused);

								adapter.mPlayingPosition = index;
							} else {
								track.setTrackState(null);
								trackItem.setTrackState(null);
							}
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		// The adapter is refreshed whenever the service is bound, so cleared states are shown too.
		if (adapter.mMusicService != null) {
			adapter.notifyArrayItemRangeChanged(0, adapter.size());
		}
		super.onPostExecute(aVoid);
	}
}
