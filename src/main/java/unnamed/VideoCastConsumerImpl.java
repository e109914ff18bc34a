package unnamed;

import com.dorlavia.views.widget.nowplaying.VideoNowPlayerView;
import com.google.android.gms.cast.MediaStatus;

/**
 * Cast callbacks for the video now-playing view. Receiver status updates the view's state and
 * icons; once playback runs again after a content or quality change, the subtitle is sent anew,
 * and while playing a pause bookmark is saved every minute. Losing the receiver stops the timers.
 */
public class VideoCastConsumerImpl extends com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl {
    final VideoNowPlayerView view;

    private VideoCastConsumerImpl(VideoNowPlayerView view) {
        this.view = view;
    }

    /**
     * The second argument is ignored.
     */
    public VideoCastConsumerImpl(VideoNowPlayerView view, ConstructorMarker unused) {
        this(view);
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
        view.updatePlayerStatus();
        view.mHandler.removeCallbacks(view.BookmarkPause);
        if (view.mPlaybackState == MediaStatus.PLAYER_STATE_PAUSED) {
            view.updatePlayingIcons(false);
        } else if (view.mPlaybackState == MediaStatus.PLAYER_STATE_PLAYING) {
            view.updatePlayingIcons(true);
            view.mHandler.postDelayed(view.BookmarkPause, 60000);
            if (view.mJustChangedQuality) {
                view.mJustChangedQuality = false;
                if (view.mNowPlayingInterface != null) {
                    view.mNowPlayingInterface.onChangeQuality();
                }
            }
            if (view.mJustChangedContent) {
                view.mJustChangedContent = false;
                if (view.mShouldReloadSubtitle && view.mNowPlayingInterface != null) {
                    view.mShouldReloadSubtitle = false;
                    view.mNowPlayingInterface.onContentChanged();
                }
            }
        }
    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        stopUpdates();
    }

    @Override
    public void onDisconnected() {
        stopUpdates();
    }

    private void stopUpdates() {
        view.stopTrickplayTimer();
        view.mHandler.removeCallbacks(view.BookmarkPause);
        view.updatePlayingIcons(false);
    }
}
