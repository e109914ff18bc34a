/*
 * Connects the cast progress seek bar to the cast session. Dragging stops the trickplay timer. On
 * release, the chosen position is sent to the cast device and the timer restarts.
 */
package unnamed;

import android.util.Log;
import android.widget.SeekBar;

import com.dorlavia.views.widget.nowplaying.VideoNowPlayerView;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.utils.Utils;

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final VideoNowPlayerView view;
	
	public ProgressSeekListener(VideoNowPlayerView view) {
		this.view = view;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for programmatic changes as well as user drags, and treats progress as
		// milliseconds.
		if (view.mCurrentTimeTextView != null) {
			view.mCurrentTimeTextView.setText(Utils.formatMillis(progress));
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		view.stopTrickplayTimer();
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        final int previousState = view.mPlaybackState;
        try {
            if (view.mPlaybackState == MediaStatus.PLAYER_STATE_PLAYING) {
                // Marked as buffering before playback resumes from the new position.
                view.mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                view.mCastManager.play(seekBar.getProgress());
            } else if (view.mPlaybackState == MediaStatus.PLAYER_STATE_PAUSED) {
                view.mCastManager.seek(seekBar.getProgress());
            }
            // In states other than playing or paused, no cast call is made, but the timer is still
            // restarted.
            view.restartTrickplayTimer();
        } catch (Exception e) {
            Log.e("ProgressSeekListener", "Failed to seek or play on the cast device", e);
            // Restores the state saved before the attempt, so a failed play does not leave it at
            // buffering.
            view.mPlaybackState = previousState;
            view.restartTrickplayTimer();
        }
	}

}
