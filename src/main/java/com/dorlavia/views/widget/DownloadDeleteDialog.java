package com.dorlavia.views.widget;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;

import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.streamnation.R;

import unnamed.DeleteContentCallbackListener;
import unnamed.DeleteContentClickListener;
import unnamed.DeleteDialogCancelListener;
import unnamed.DeleteDialogDismissListener;
import unnamed.DeleteDialogNeutralListener;
import unnamed.DeleteParentClickListener;

/**
 * Asks whether to delete a download (a movie or episode, a friend's borrowed video, or a whole
 * album or playlist). Confirming deletes it through DownloadHelper and then calls the callback.
 */
public class DownloadDeleteDialog {
    private final Context mContext;

    public DownloadDeleteDialog(Context context) {
        mContext = context;
    }

    /**
     * The message tells whether the download is finished or still running. The callback gets the
     * download id.
     */
    public void show(DownloadContentObject downloadContentObject, Context context, String title, DownloadDeleteDialogInterface callback) {
        new AlertDialog.Builder(context != null ? context : mContext)
                .setTitle(title)
                .setMessage(statusMessage(downloadContentObject.getState()))
                .setPositiveButton(R.string.delete, new DeleteContentClickListener(this, downloadContentObject, callback))
                .setNegativeButton(R.string.cancel, new DeleteDialogCancelListener(this))
                .show();
    }

    /**
     * Offers to delete the friend's video already kept offline, named by title, so another one can
     * be borrowed. The callback gets that download's id.
     */
    public void showFriendContent(DownloadContentObject downloadContentObject, Context context, String title, DownloadDeleteDialogInterface callback) {
        new AlertDialog.Builder(context != null ? context : mContext)
                .setTitle(R.string.friend_content)
                .setMessage(title)
                .setPositiveButton(R.string.delete, new DeleteContentCallbackListener(this, downloadContentObject, callback))
                .setNegativeButton(R.string.cancel, new DeleteDialogDismissListener(this))
                .show();
    }

    /**
     * For an album or playlist with the given download status. The callback gets parentId.
     */
    public void show(long parentId, Context context, int status, String title, DownloadContentObject.DownloadParentType parentType, DownloadDeleteDialogInterface callback) {
        new AlertDialog.Builder(context != null ? context : mContext)
                .setTitle(title)
                .setMessage(statusMessage(status))
                .setPositiveButton(R.string.delete, new DeleteParentClickListener(this, parentType, parentId, callback))
                .setNeutralButton(R.string.cancel, new DeleteDialogNeutralListener(this))
                .show();
    }

    private static int statusMessage(int status) {
        return status == DownloadManager.STATUS_SUCCESSFUL ? R.string.downloaded : R.string.download_in_progress;
    }

    public interface DownloadDeleteDialogInterface {
        void onDelete(long id);
    }
}
