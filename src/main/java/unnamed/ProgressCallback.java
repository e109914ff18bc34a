package unnamed;

import com.dorlavia.MusicService;

/**
 * Reports the local player's position (in seconds) to the service while it plays, and re-posts
 * itself as long as the service has a queue.
 */
public class ProgressCallback implements Runnable {

    /**
     * Same period as the service's first post after prepare.
     */
    private static final int PERIOD_MS = 400;

    final MusicService service;

    public ProgressCallback(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.player == null) {
            return;
        }
        // While casting the seek bar timer reports the remote position instead.
        if (!service.mChromecastConnected) {
            try {
                if (service.player.isPlaying()) {
                    service.onProgressChanged(service.player.getCurrentPosition() / 1000f, service.player.getDuration() / 1000f);
                }
            } catch (IllegalStateException e) {
                // The player is being reset or released; the next tick reads it again.
            }
        }
        if (service.isActive() && service.mHandler != null) {
            service.mHandler.removeCallbacks(this);
            service.mHandler.postDelayed(this, PERIOD_MS);
        }
    }
}
