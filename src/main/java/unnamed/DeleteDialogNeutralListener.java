/*
 * Neutral-button handler that closes the dialog passed to onClick, not the dialog kept in the
 * field.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.views.widget.DownloadDeleteDialog;

public class DeleteDialogNeutralListener implements DialogInterface.OnClickListener {

    final DownloadDeleteDialog dialog;

    public DeleteDialogNeutralListener(DownloadDeleteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
