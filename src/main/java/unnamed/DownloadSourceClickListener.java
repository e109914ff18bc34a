/*
 * Handles a pick from a list of download sources. which is an index into the content's HLS
 * playlist, and the chosen entry's size is checked against free space before any download starts.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dorlavia.data.model.Content.MediaType;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.fragments.settings.SettingsContentManagementFragment;
import com.dorlavia.views.widget.SourceVideo;

public class DownloadSourceClickListener implements DialogInterface.OnClickListener {
	final SourceVideo video;
	
	public DownloadSourceClickListener(SourceVideo video) {
		this.video = video;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		long spaceNeeded = video.mContent.getHlsPlaylist().get(which).getSize();
		// Equal size and free space counts as not enough, so 500 needed with 500 available shows
		// the toast.
		boolean noSpace = spaceNeeded >= SettingsContentManagementFragment.getSpaceAvailableLong();
		
		if (!noSpace) { 
			if (video.mContent.getHlsPlaylist() != null && 
					video.mContent.getHlsPlaylist().size() > which) {
				// Tagging runs only for an index that lies inside the playlist.
				video.tagDownload(video.mContent.getMediaType());
			}
			
			// Any media type other than Movie is filed under the TVShow parent type.
			DownloadHelper.sharedInstance().downloadContent(video.mContent, 
					video.mContent.getHlsPlaylist().get(which).getUri(), 
					video.mContent.getMediaType() == MediaType.Movie ? DownloadParentType.Movie : DownloadParentType.TVShow);
		} else {
			// string resource shown when there is not enough free space
			Toast.makeText(video.getContext(), 2131296910, Toast.LENGTH_LONG).show();
		}
		
		// The source interface hears about the choice whether or not a download was started.
		if (video.mSourceInterface != null) {
			video.mSourceInterface.onDownloadSourceChoosed();
		}
	}

}
