package unnamed;

import android.util.Log;

import com.dorlavia.MusicService;

import java.util.TimerTask;

/**
 * Reads the cast device's position and duration on the timer thread, then hands them (in
 * seconds) to the service's seek bar update on its handler.
 */
public class SeekbarTimerTask extends TimerTask {

    final MusicService service;

    private SeekbarTimerTask(MusicService service) {
        this.service = service;
    }

    // the second parameter is unused
    public SeekbarTimerTask(MusicService service, ConstructorMarker unused) {
        this(service);
    }

    @Override
    public void run() {
        if (!service.mChromecastConnected || service.mCastManager == null || !service.mCastManager.isConnected()) {
            return;
        }
        final int position;
        final int duration;
        try {
            position = (int) (service.mCastManager.getCurrentMediaPosition() / 1000);
            duration = (int) (service.mCastManager.getMediaDuration() / 1000);
        } catch (Exception e) {
            Log.d("SeekbarTimerTask", "cast position not available", e);
            return;
        }
        if (duration > 0 && service.mHandler != null) {
            service.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    service.updateSeekbar(position, duration);
                }
            });
        }
    }
}
