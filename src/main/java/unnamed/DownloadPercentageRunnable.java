/*
 * Carries a byte count and a percentage fixed at construction. When run, it passes them with the
 * content id to the video's download button, and does nothing if there is no button.
 */
package unnamed;

import com.dorlavia.views.widget.SourceVideo;

public class DownloadPercentageRunnable implements Runnable {
	final SourceVideo video;
	final int percent;
	final long bytes;
	
	public DownloadPercentageRunnable(SourceVideo video, long bytes, int percent) {
		this.video = video;
		this.bytes = bytes;
		this.percent = percent;
	}
	
	@Override
	public void run() {
		if (video.mDownloadButton != null) {
			video.mDownloadButton.onPercentageChanged(bytes, percent, video.mContent.getId());
		}
	}

}
