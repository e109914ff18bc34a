/*
 * Dialog button handler that calls prelaunchDownload with false on the video and then closes the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.views.widget.SourceVideo;

public class PrelaunchDownloadClickListener implements DialogInterface.OnClickListener {
	final SourceVideo video;
	
	public PrelaunchDownloadClickListener(SourceVideo video) {
		this.video = video;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		video.prelaunchDownload(false);
		dialog.dismiss();
	}

}
