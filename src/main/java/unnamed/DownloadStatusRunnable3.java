/*
 * Carries a byte count and a status code fixed at construction. When run, it passes them with the
 * content id to the video's download button, and skips this when there is no button.
 */
package unnamed;

import com.dorlavia.views.widget.SourceVideo;

public class DownloadStatusRunnable3 implements Runnable {
	final SourceVideo video;
	final int status;
	final long bytes;
	
	public DownloadStatusRunnable3(SourceVideo video, long bytes, int status) {
		this.video = video;
		this.bytes = bytes;
		this.status = status;
	}
	
	@Override
	public void run() {
		if (video.mDownloadButton != null) {
			video.mDownloadButton.onStatusChanged(bytes, status, video.mContent.getId());
		}
	}

}
