/*
 * Binds the sliding-panel activity to the music service. On connect it takes the service from the
 * binder, marks the activity bound, updates visibility and hands the service to the now-playing
 * view; on disconnect it clears the bound flag and play intent, detaches the view, unregisters the
 * activity as a service listener and drops the service reference.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorlavia.MusicService.MusicBinder;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;

public class MusicServiceConnection implements ServiceConnection {
    final SlidingPanelActivity activity;

    public MusicServiceConnection(SlidingPanelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        //get service
        MusicBinder binder = (MusicBinder) service;

        activity.mMusicService = binder.getService();
        activity.mMusicBinded = true;
        activity.handleVisibility(false);
        if (activity.mNowPlayingViewContainer != null) {
            activity.mNowPlayingViewContainer.setMusicService(activity.mMusicService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.mMusicBinded = false;
        activity.mPlayIntent = null;

        if (activity.mMusicService != null) {
            if (activity.mNowPlayingViewContainer != null) {
                activity.mNowPlayingViewContainer.setMusicService(null);
            }

            // This runs before the reference is nulled, since the service object is needed to
            // unregister the activity.
            activity.mMusicService.removeMusicServiceInterface(activity);

            activity.mMusicService = null;
        }
    }
}
