package unnamed;

import com.dorlavia.MusicService;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;

/**
 * Cast callbacks for MusicService. Connecting moves playback to the receiver, receiver status is
 * mirrored into the service, and losing the receiver leaves the music paused on the device.
 */
public class CastConsumerImpl extends VideoCastConsumerImpl {
    final MusicService service;

    public CastConsumerImpl(MusicService service) {
        this.service = service;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        service.mChromecastConnected = true;
        service.loadRemoteMedia();
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        service.updatePlayerStatus();
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        backToLocal();
    }

    @Override
    public void onDisconnected() {
        backToLocal();
    }

    /**
     * Clears the cast flag first, so pause() acts on the local player and notifies the listeners.
     */
    private void backToLocal() {
        service.mChromecastConnected = false;
        if (service.isPlaying()) {
            service.pause();
        }
    }
}
