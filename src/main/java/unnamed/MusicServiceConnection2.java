/*
 * Binds the base activity to the music service. On connect it stores the service, registers the
 * activity as a listener, marks it bound and then notifies it. On disconnect it clears that state
 * again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorlavia.MusicService;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;

public class MusicServiceConnection2 implements ServiceConnection {
    final TVBaseActivity activity;

    public MusicServiceConnection2(TVBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.mMusicService = ((MusicService.MusicBinder)service).getService();
        this.activity.mMusicService.addMusicServiceInterface(this.activity);
        this.activity.mMusicBinded = true;
        // Called last, so onServiceBinded already sees the stored service and the bound flag.
        this.activity.onServiceBinded();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.activity.mMusicBinded = false;
        this.activity.mPlayIntent = null;
        // Guarded because the service reference may never have been set.
        if ((this.activity.mMusicService != null)) {
            this.activity.mMusicService.removeMusicServiceInterface(this.activity);
            this.activity.mMusicService = null;
        }
    }
}
