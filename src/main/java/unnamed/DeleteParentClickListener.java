/*
 * Dialog click handler that deletes a whole downloaded album or playlist by id through
 * DownloadHelper, then reports that id to the callback.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.views.widget.DownloadDeleteDialog;

public class DeleteParentClickListener implements DialogInterface.OnClickListener {

    final long id;
    final DownloadDeleteDialog dialog;
    final DownloadContentObject.DownloadParentType parentType;
    final DownloadDeleteDialog.DownloadDeleteDialogInterface callback;

    public DeleteParentClickListener(DownloadDeleteDialog dialog,  DownloadContentObject.DownloadParentType parentType, long id, DownloadDeleteDialog.DownloadDeleteDialogInterface callback) {
        this.dialog = dialog;
        this.parentType = parentType;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {

        // Only Album and Playlist trigger a delete. Any other parent type skips the helper, but
        // the callback below still receives onDelete with the same id.
        if (parentType == DownloadContentObject.DownloadParentType.Album){
            DownloadHelper.sharedInstance().deleteAlbum(id);
        } else if (parentType == DownloadContentObject.DownloadParentType.Playlist){
            DownloadHelper.sharedInstance().deletePlaylist(id);
        }

        callback.onDelete(id);
    }
}
