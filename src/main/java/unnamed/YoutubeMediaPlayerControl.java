/*
 * Adapts the YouTube activity's player to the MediaPlayerControl interface used by the media
 * controller. Each call checks that player is set: commands do nothing without one, and queries
 * return 0 or false. Pause also switches the play/pause button to its play icon and shows the
 * controller.
 */
package unnamed;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.youtube.YoutubePlayerActivity;
import com.dorlavia.views.widget.MediaController.MediaPlayerControl;

public class YoutubeMediaPlayerControl implements MediaPlayerControl {
    final YoutubePlayerActivity activity;

    public YoutubeMediaPlayerControl(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        if (activity.player != null) {
            activity.player.play();
        }
    }

    @Override
    public void pause() {
        if (activity.player != null) {
            activity.player.pause();
            if (activity.mPlayPauseButton != null) {
                activity.mPlayPauseButton.setText(R.string.icon_play);
            }
            if (activity.mMediaController != null) {
                activity.mMediaController.show(0);
            }
        }
    }

    @Override
    public long getDuration() {
        return activity.player == null ? 0 : activity.player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return activity.player == null ? 0 : activity.player.getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
        if (activity.player != null) {
            // The position is narrowed to int for the player's seekTo, so values above
            // Integer.MAX_VALUE would not survive the cast.
            activity.player.seekTo((int) position);
        }
    }

    @Override
    public boolean isPlaying() {
        return activity.player == null ? false : activity.player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is not read from the player; a constant 0 is reported.
        return 0;
    }
}
