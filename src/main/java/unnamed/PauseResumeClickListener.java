/*
 * Toggles playback on click, then re-shows the controller with a 3000 timeout so it stays visible
 * after the tap.
 */
package unnamed;

import android.view.View;

import com.dorlavia.views.widget.MediaController;

public class PauseResumeClickListener implements View.OnClickListener {
	final MediaController controller;
	
	public PauseResumeClickListener(MediaController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
        controller.doPauseResume();
        controller.show(3000);
	}

}
