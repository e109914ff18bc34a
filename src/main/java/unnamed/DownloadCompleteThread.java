/*
 * Runs on its own thread when a download intent arrives, and decides what the stored download
 * record for the intent's id needs next. It loads the record from the database, and stops without
 * sending anything on a canceled parent, an unknown item type or a missing URL extension.
 * Otherwise it hands work back to the given DownloadMessageHandler, with arg1 telling that handler
 * whether to download a playlist's segments or to update a notification. Before each send, the
 * record is marked through DownloadReceiver.setHandle.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadReceiver;

public class DownloadCompleteThread extends Thread{
    Intent intent;
    Context context;
    DownloadMessageHandler mHandler;

    public DownloadCompleteThread(Intent intent, Context context, DownloadMessageHandler handler) {
        this.intent = intent;
        this.context = context;
        mHandler = handler;
    }

    @Override
    public void run() {
        // A missing extra yields 0, which fails the downloadId > 0 check, so the thread ends
        // without sending anything.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        // One Message is obtained up front, and at most one send uses it, because the playlist
        // path returns right after its send.
        Message message = Message.obtain();
        if(downloadId > 0){

            Log.d("OnReceive", "downloadId " + downloadId);
            DownloadContentObject downloadContentObject = DNDatabaseHelper.sharedInstance(context).getDownloadContentWithDlId(downloadId);

            // Records not found in the database, and intents carrying any other action, are
            // ignored.
            if (downloadContentObject != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                // Returns silently when DownloadReceiver reports the parent download id as
                // canceled.
                if (downloadContentObject == null || DownloadReceiver.isCanceled(downloadContentObject.getParentDownloadId())) {
                    return;
                }

                Content.ItemType itemType = Content.getItemTypeFor(downloadContentObject.getType());
                if (itemType == null) {
                    return;
                }
                // Only records without a positive parent content id are checked for a playlist
                // extension. A null extension ends the run here, so such a record never reaches
                // the state update below.
                if (downloadContentObject.getParentContentId() <= 0) {
                    String ext = DownloadHelper.getExtension(downloadContentObject.getRemoteUrl());
                    if (ext == null) {
                        return;
                    }
                    // HLS playlist: hand it to the handler to be parsed
                    if (ext.equalsIgnoreCase("m3u8") && !DownloadReceiver.isHandled(downloadContentObject)) {
                        // When isHandled returns false, the playlist goes to the handler with arg1
                        // 0, and the state update below is skipped.
                        DownloadReceiver.setHandle(downloadContentObject);
                        message.obj = downloadContentObject;
                        message.arg1 = 0;
                        mHandler.sendMessage(message);
                        return;
                    }
                }
                // The state is refreshed before the STATUS_SUCCESSFUL check below, so that check
                // reads the record as updateDownloadContent leaves it.
                DownloadHelper.updateDownloadContent(downloadContentObject, context);
                Log.d("OnReceive", "downloadContentObject.getState() " + downloadContentObject.getState());
                Log.d("OnReceive", "itemType  " + itemType);
                Log.d("OnReceive", "downloadContentObject.getParentContentId() " + downloadContentObject.getParentContentId());
                // A successful download for which isHandled returns false goes to the handler with
                // arg1 1 to update the notification.
                if (downloadContentObject.getState() == DownloadManager.STATUS_SUCCESSFUL && !DownloadReceiver.isHandled(downloadContentObject)) {
                    DownloadReceiver.setHandle(downloadContentObject);
                    message.obj = downloadContentObject;
                    message.arg1 = 1;
                    mHandler.sendMessage(message);
                }
            }
        }
        // Thread.run with no target Runnable, as this thread has, does nothing; the early returns
        // above skip it anyway.
        super.run();
    }
}
