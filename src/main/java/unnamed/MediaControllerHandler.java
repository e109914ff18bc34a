/*
 * Drives the media controller from its message queue. what 1 hides it; what 2 refreshes progress
 * and reposts itself while the controller is shown and not being dragged.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dorlavia.views.widget.MediaController;

public class MediaControllerHandler extends Handler {
	final MediaController controller;

	public MediaControllerHandler(MediaController mediaController) {
		// A Handler built without a Looper uses the looper of the thread that creates it.
		super();
		this.controller = mediaController;
	}
	
	@Override
	public void handleMessage(Message msg) {
		long pos;
		
		switch (msg.what) {
			// hide the controller
			case 1:
				controller.hide();
				break;

			// refresh the progress once per second while visible
			case 2:
				pos = controller.setProgress();
				if (!controller.mDragging && controller.mShowing) {
					msg = obtainMessage(2);
					// Aligns the next tick to a whole second of playback, e.g. position 2350 gives
					// a 650 ms delay.
					sendMessageDelayed(msg, 1000L - (pos % 1000L));
					controller.updatePausePlay();
				}
				break;

			default:
				break;
		}
	}

}
