/*
 * Each MediaPlayerControl call is forwarded to a PlayerControl fetched fresh from the fragment's
 * player, so a player created or released later is picked up without rebuilding the bridge. Only
 * start and pause also change the play/pause button's text.
 */
package unnamed;

import com.dorlavia.fragment.video.ExoPlayerFragment;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.MediaController.MediaPlayerControl;
import com.google.android.exoplayer.util.PlayerControl;

/**
 * Adapts the fragment's player to the media controller and keeps the play button's icon in step.
 * With no player, commands do nothing and queries return 0 or false.
 */
public class MediaPlayerControlBridge implements MediaPlayerControl {
    final ExoPlayerFragment fragment;

    public MediaPlayerControlBridge(ExoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void start() {
        PlayerControl control = getPlayerControl();
        if (control != null) {
            control.start();
            setPlayPauseIcon(R.string.player_icon_pause);
        }
    }

    @Override
    public void pause() {
        PlayerControl control = getPlayerControl();
        // When the control reports that it cannot pause, nothing happens and the icon keeps
        // showing pause.
        if (control != null && control.canPause()) {
            control.pause();
            setPlayPauseIcon(R.string.player_icon_play);
        }
    }

    @Override
    public long getDuration() {
        PlayerControl control = getPlayerControl();
        return control == null ? 0 : control.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        // The position is read from the player itself, not through its PlayerControl.
        return fragment.player == null ? 0 : fragment.player.getCurrentPosition();
    }

    @Override
    public void seekTo(long position) {
        PlayerControl control = getPlayerControl();
        if (control != null) {
            // The long position is clamped before the int cast so a large value cannot wrap
            // negative; for example, 3,000,000,000 becomes 2,147,483,647.
            control.seekTo((int) Math.min(position, Integer.MAX_VALUE));
        }
    }

    @Override
    public boolean isPlaying() {
        PlayerControl control = getPlayerControl();
        return control != null && control.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        PlayerControl control = getPlayerControl();
        return control == null ? 0 : control.getBufferPercentage();
    }

    private PlayerControl getPlayerControl() {
        return fragment.player == null ? null : fragment.player.getPlayerControl();
    }

    /**
     * The icon is a string resource shown as button text; before the button exists, the call does
     * nothing.
     */
    private void setPlayPauseIcon(int stringId) {
        if (fragment.mPlayPauseButton != null) {
            fragment.mPlayPauseButton.setText(stringId);
        }
    }
}
