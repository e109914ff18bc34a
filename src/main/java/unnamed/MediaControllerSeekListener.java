package unnamed;

import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.dorlavia.streamnation.activities.TVPlayerActivity;
import com.dorlavia.views.widget.MediaController;

public class MediaControllerSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MediaController controller;
	
	public MediaControllerSeekListener(MediaController controller) {
		this.controller = controller;
	}
	
	public void onStartTrackingTouch(SeekBar bar) {
		// The dragging flag stops the handler rescheduling progress ticks, and the one-hour show
		// keeps the controls up for the whole drag.
		controller.mDragging = true;
		// By removing these pending progress messages we make sure
		// that a) we won't update the progress while the user adjusts
		// the seekbar and b) once the user is done dragging the thumb
		// we will post one of these messages to the queue again and
		// this ensures that there will be exactly one message queued up.
		controller.show(3600000);
		
		controller.mHandler.removeMessages(2);
		if (controller.mInstantSeeking) {
			// With instant seeking, every move seeks the player, so audio is muted during the
			// drag.
			controller.mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}
		if (controller.mInfoView != null) {
			controller.mInfoView.setText("");
			controller.mInfoView.setVisibility(View.VISIBLE);
		}
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		if (!fromuser) {
			// We're not interested in programmatically generated changes to
			// the progress bar's position.
			return;
		}

		// Progress is read as thousandths of mDuration: duration 120000 ms at progress 250 gives
		// 30000 ms.
		long newposition = (controller.mDuration * progress) / 1000L;
		String time = TVPlayerActivity.generateTime(newposition);
		if (controller.mInstantSeeking) {
			controller.mPlayer.seekTo(newposition);
		}
		if (controller.mInfoView != null) {
			controller.mInfoView.setText(time);
		}
		
		if (controller.mCurrentTime != null) {
			controller.mCurrentTime.setText(time);
		}
	}

	public void onStopTrackingTouch(SeekBar bar) {
		if (!controller.mInstantSeeking) {
			// Without instant seeking, the single seek happens here, on release.
			controller.mPlayer.seekTo((controller.mDuration * bar.getProgress()) / 1000L);
		}
		if (controller.mInfoView != null) {
			controller.mInfoView.setText("");
			controller.mInfoView.setVisibility(View.GONE);
		}
		controller.show(3000);

		// Ensure that progress is properly updated in the future,
		// the call to show() does not guarantee this because it is a
		// no-op if we are already showing.
		controller.mHandler.removeMessages(2);
		// Unmutes whether or not the drag muted, and clears dragging before the tick so the
		// handler reschedules.
		controller.mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
		controller.mDragging = false;
		// This single tick restarts the once-per-second refresh loop.
		controller.mHandler.sendEmptyMessageDelayed(2, 1000);
	}

}
