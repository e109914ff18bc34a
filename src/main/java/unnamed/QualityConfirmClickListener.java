package unnamed;

import android.content.DialogInterface;

import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.views.widget.qualityselection.QualitySelection;

/**
 * OK button of the quality dialog: entry 0 goes back to the automatic playback, any other entry
 * plays the matching HLS variant. The choice is tagged and the dialog closed.
 */
public class QualityConfirmClickListener implements DialogInterface.OnClickListener {

    final QualitySelection selection;

    public QualityConfirmClickListener(QualitySelection selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (selection.mStrings == null || selection.mQualitySelectionInterface == null) {
            return;
        }
        int index = selection.mSelectedPlayback;
        String label = selection.getSelectedPlayback();
        if (index <= 0) {
            selection.mQualitySelectionInterface.onQualitySelected(null, true, label);
        } else if (selection.mHlsPlaylists != null && index - 1 < selection.mHlsPlaylists.size()) {
            HlsPlaylist playlist = selection.mHlsPlaylists.get(index - 1);
            selection.mQualitySelectionInterface.onQualitySelected(playlist, false, label);
        } else {
            return;
        }
        selection.tagChangeQuality(label);
    }
}
