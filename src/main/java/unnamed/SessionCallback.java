package unnamed;

import android.annotation.TargetApi;
import android.media.session.MediaSession;

import com.dorlavia.MusicService;

/**
 * Transport controls of the TV media session (remote, other controllers) mapped onto the music
 * service.
 */
@TargetApi(21)
public class SessionCallback extends MediaSession.Callback {

    final MusicService service;

    private SessionCallback(MusicService service) {
        this.service = service;
    }

    // the second parameter is unused
    public SessionCallback(MusicService service, ConstructorMarker unused) {
        this(service);
    }

    @Override
    public void onPlay() {
        if (!service.isPlaying()) {
            service.playPause();
        }
    }

    @Override
    public void onPause() {
        if (service.isPlaying()) {
            service.playPause();
        }
    }

    @Override
    public void onStop() {
        if (service.isPlaying()) {
            service.pause();
        }
    }

    @Override
    public void onSkipToNext() {
        service.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        service.playPrevious();
    }

    @Override
    public void onSeekTo(long position) {
        // The service seeks on a 0-1000 scale of the track.
        if (!service.mChromecastConnected && service.player != null) {
            int duration = service.player.getDuration();
            if (duration > 0) {
                service.seekTo(position * 1000f / duration);
            }
        }
    }
}
