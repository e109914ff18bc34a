package unnamed;

import android.content.DialogInterface;

import com.dorlavia.views.widget.qualityselection.QualitySelection;

/**
 * Remembers the quality picked in the single-choice list; it is applied with the OK button.
 */
public class QualityItemClickListener implements DialogInterface.OnClickListener {

    final QualitySelection selection;

    public QualityItemClickListener(QualitySelection selection) {
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selection.mSelectedPlayback = which;
    }
}
