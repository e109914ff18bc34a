/*
 * Dialog button handler whose only action is to close the dialog that was clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.views.widget.SourceVideo;

public class DismissClickListener implements DialogInterface.OnClickListener {
	final SourceVideo video;
	
	public DismissClickListener(SourceVideo video) {
		this.video = video;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
