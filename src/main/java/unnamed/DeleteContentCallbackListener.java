/*
 * Handles the confirming click in a DownloadDeleteDialog for one downloaded item. It asks
 * DownloadHelper to delete the item's content, then tells the callback which download id was
 * removed.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.views.widget.DownloadDeleteDialog;

public class DeleteContentCallbackListener implements DialogInterface.OnClickListener {

    final DownloadDeleteDialog dialog;
    final DownloadContentObject contentObject;
    final DownloadDeleteDialog.DownloadDeleteDialogInterface callback;

    public DeleteContentCallbackListener(DownloadDeleteDialog dialog, DownloadContentObject contentObject, DownloadDeleteDialog.DownloadDeleteDialogInterface callback) {
        this.dialog = dialog;
        this.contentObject = contentObject;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        DownloadHelper.sharedInstance().deleteContent(contentObject.getContentId());

        // The callback runs after the delete request and receives the download id, not the content
        // id given to the helper.
        callback.onDelete(contentObject.getDownloadId());
    }
}
