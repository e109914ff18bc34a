/*
 * Connects the content activity to the music service. When the activity's child fragment is an
 * artist or playlist fragment, it registers that fragment for service events, tells it which
 * container and track are playing, and attaches the activity to the service session. On disconnect
 * it clears the bound state and unregisters the fragment.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorlavia.MusicService;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.fragments.content.PlaylistChildFragment;
import com.dorlavia.streamnation.fragments.content.tablet.ArtistTabletFragment;

public class TVContentMusicConnection
        implements ServiceConnection
{
    final TVContentActivity activity;

    public TVContentMusicConnection(TVContentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        this.activity.mMusicService = ((MusicService.MusicBinder)service).getService();
        this.activity.mMusicBinded = true;
        // Other fragment types only get the bound flag and service reference; no listener is added
        // and no session is attached.
        if ((this.activity.mMusicService != null) && ((this.activity.mContentChildUniversalFragment instanceof ArtistTabletFragment) || (this.activity.mContentChildUniversalFragment instanceof PlaylistChildFragment)))
        {
            this.activity.mMusicService.addMusicServiceInterface(this.activity.mContentChildUniversalFragment);
            if ((this.activity.mContentChildUniversalFragment instanceof ArtistTabletFragment))
            {
                // -1 stands for no current track; otherwise the track's id is sent together with
                // the service's container id.
                long trackId = -1L;
                if (this.activity.mMusicService.getCurrentTrack() != null) {
                    trackId = this.activity.mMusicService.getCurrentTrack().getId();
                }
                ((ArtistTabletFragment)this.activity.mContentChildUniversalFragment).setAlbumIdPlaying(this.activity.mMusicService.getContainerId(), trackId);
            }
            else if ((this.activity.mContentChildUniversalFragment instanceof PlaylistChildFragment))
            {
                long trackId = -1L;
                if (this.activity.mMusicService.getCurrentTrack() != null) {
                   trackId = this.activity.mMusicService.getCurrentTrack().getId();
                }
                ((PlaylistChildFragment)this.activity.mContentChildUniversalFragment).setPlaylistIdPlaying(this.activity.mMusicService.getContainerId(), trackId);
            }
            // Runs after the fragment is told what is playing, and only for the two supported
            // fragment types.
            this.activity.mMusicService.attachSession(this.activity);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        this.activity.mMusicBinded = false;
        this.activity.mPlayIntent = null;
        // If either is null the method returns early, and mMusicService then keeps its reference.
        if ((this.activity.mMusicService == null) || (this.activity.mContentChildUniversalFragment == null)) {
            return;
        }
        this.activity.mMusicService.removeMusicServiceInterface(this.activity.mContentChildUniversalFragment);
        this.activity.mMusicService = null;
    }
}
