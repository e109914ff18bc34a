/*
 * Tells the video's source interface to play, reading the content and episode at run time. It does
 * nothing when there is no interface.
 */
package unnamed;

import com.dorlavia.views.widget.SourceVideo;

public class SourcePlayRunnable implements Runnable {

	final SourceVideo video;
	
	public SourcePlayRunnable(SourceVideo video) {
		this.video = video;
	}
	
	@Override
	public void run() {
		if (video.mSourceInterface != null) {
			video.mSourceInterface.onPlaySourceChoosed(video.mContent, video.mEpisode);
		}
	}

}
