package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.dorlavia.CoreNationApp;
import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the service's current track: finds its audio content (memory, downloaded file, or the
 * track itself) off the main thread, then starts the local player or the cast device on the url
 * already known. Without a url it asks for a playback (RequestPlaybackTask plays the track when
 * it arrives); without a content it asks for the track details first.
 */
public class PlaySongTask extends AsyncTask<Track, Void, AudioContent> {

    /**
     * Markers MusicService stores in place of a url.
     */
    private static final String PLAYBACK_PENDING = "pending";
    private static final String PLAYBACK_FAILED = "failed";

    final MusicService service;
    final int previousPosition;
    private Track track;

    public PlaySongTask(MusicService service, int previousPosition) {
        this.service = service;
        this.previousPosition = previousPosition;
    }

    @Override
    protected void onPreExecute() {
        // The stream of the track being left is closed; -1 means the queue was replaced and
        // closed already.
        if (previousPosition != -1 && previousPosition != service.songPosn) {
            service.closePlaybackForPosition(previousPosition);
        }
    }

    @Override
    protected AudioContent doInBackground(Track... tracks) {
        track = tracks[0];
        if (track == null) {
            return null;
        }
        // Reads the database and stores the downloaded file's path as the url when present, also
        // for a track whose content (and maybe stream) is already known from a prefetch.
        AudioContent local = service.getLocalContentIfExist(track);
        AudioContent content = service.mContentHash.get(track.getId());
        if (content == null) {
            content = local;
        }
        if (content == null && track.getAudioContents() != null && !track.getAudioContents().isEmpty()) {
            content = track.getAudioContents().get(0);
        }
        return content;
    }

    @Override
    protected void onPostExecute(AudioContent content) {
        Track current = service.getCurrentTrack();
        // A later track change queued its own task; this one has nothing left to do.
        if (track == null || current == null || current.getId() != track.getId()) {
            return;
        }
        service.mIsBuffering = true;
        notifyTrackChanged();
        if (!CoreNationApp.isAndroidTV()) {
            service.startNotificationService(true);
        }

        if (content == null) {
            requestTrackDetails();
            return;
        }
        service.mContentHash.put(track.getId(), content);

        String url = service.mPlaybackUrls.get(content.getId());
        if (url == null || PLAYBACK_PENDING.equals(url) || PLAYBACK_FAILED.equals(url)) {
            // Own originals play straight from their file url when the user asked for originals.
            if (service.playOriginal && content.getDownloadObject() != null && content.getDownloadObject().getUri() != null
                    && !ContentUtils.isFriendContent(content)) {
                url = content.getDownloadObject().getUri();
                service.mPlaybackUrls.put(content.getId(), url);
            } else {
                service.requestPlayback(content.getId(), track.getId());
                return;
            }
        }

        // Updates the TV session metadata and, while casting, loads the track on the device.
        service.loadRemoteMedia(url, track);
        if (service.mChromecastConnected) {
            if (track.getAlbum() == null && service.getAlbum(track.getAlbumId()) == null) {
                // The cast metadata needs the album; loadRemoteMedia runs again with the details.
                requestTrackDetails();
            }
            return;
        }
        startLocalPlayer(content, url);
    }

    private void startLocalPlayer(AudioContent content, String url) {
        try {
            service.player.reset();
            service.player.setDataSource(url);
            service.player.prepareAsync();
            service.isPlaying = true;
            synchronized (service.mMusicServiceInterface) {
                for (MusicService.MusicServiceInterface listener : service.mMusicServiceInterface) {
                    listener.isPlaying(true);
                }
            }
        } catch (IOException e) {
            Log.e("PlaySongTask", "cannot play track " + track.getId(), e);
            service.mPlaybackUrls.put(content.getId(), PLAYBACK_FAILED);
        } catch (IllegalStateException e) {
            Log.e("PlaySongTask", "player not ready for track " + track.getId(), e);
        }
    }

    private void notifyTrackChanged() {
        synchronized (service.mMusicServiceInterface) {
            for (MusicService.MusicServiceInterface listener : service.mMusicServiceInterface) {
                listener.onTrackChanged(track);
                listener.onBuffering(track, 0);
            }
        }
    }

    /**
     * The service handles the answer: for the current track it stores the content and requests
     * the playback.
     */
    private void requestTrackDetails() {
        if (service.mTrackRequestPending.get(track.getId()) != null) {
            return;
        }
        service.mTrackRequestPending.put(track.getId(), true);
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("track_id", String.valueOf(track.getId()));
        service.mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTrack, params);
    }
}
