/*
 * Shares state through the notification service's fields: connecting sets the bound service, flag
 * and listener registration, and disconnecting clears the flag, intent and service again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorlavia.MusicService;
import com.dorlavia.data.model.Track;
import com.dorlavia.notification.MusicNotificationService;

/**
 * Binds the notification service to the music service: it registers for playback callbacks and
 * builds the notification for the track already playing.
 */
public class MusicServiceConnection3 implements ServiceConnection {
    final MusicNotificationService service;

    public MusicServiceConnection3(MusicNotificationService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for a binder returned by MusicService's own bind; any other binder
        // throws ClassCastException.
        service.mMusicService = ((MusicService.MusicBinder)binder).getService();
        service.mMusicService.addMusicServiceInterface(service);
        service.mMusicBinded = true;

        // Registering before reading the current track lets a track that started before the bind
        // still reach onTrackChanged.
        Track track = service.mMusicService.getCurrentTrack();
        if (track != null) {
            service.onTrackChanged(track);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.mMusicBinded = false;
        service.mPlayIntent = null;
        // The null check keeps a disconnect without a prior connect from failing.
        if (service.mMusicService != null) {
            service.mMusicService.removeMusicServiceInterface(service);
            service.mMusicService = null;
        }
    }
}
