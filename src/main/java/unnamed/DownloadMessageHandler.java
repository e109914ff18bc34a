/*
 * Takes download records posted by DownloadCompleteThread and handles them on the thread whose
 * looper this Handler was created on. A message with arg1 0 passes the record to DownloadHelper's
 * downloadContent. Any other arg1 starts DownloadService with an update-notification action, the
 * record itself, and a content id picked from the record's ids.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadService;

public class DownloadMessageHandler extends Handler {
    Context context;

    public DownloadMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages without obj skip all handling and go straight to the superclass.
        if(msg.obj != null){
            DownloadContentObject downloadContentObject = (DownloadContentObject) msg.obj;
            if(msg.arg1 == 0){
                DownloadHelper.sharedInstance().downloadContent(downloadContentObject);
            } else {
                Intent pozieMeaIntent = new Intent(context, DownloadService.class);

                // Music with a positive parent content id sends that parent content id. Otherwise
                // the parent download id is sent when positive, else the record's own download id.
                // For example, parent download id 0 with download id 42 sends 42.
                if(Content.getItemTypeFor(downloadContentObject.getType()) == Content.ItemType.Music &&
                        downloadContentObject.getParentContentId() > 0){
                    pozieMeaIntent.putExtra("action", "action_update_notification");
                    pozieMeaIntent.putExtra("content_id", downloadContentObject.getParentContentId());
                } else {
                    pozieMeaIntent.putExtra("action", "action_update_notification");
                    if(downloadContentObject.getParentDownloadId() > 0)
                        pozieMeaIntent.putExtra("content_id", downloadContentObject.getParentDownloadId());
                    else
                        pozieMeaIntent.putExtra("content_id", downloadContentObject.getDownloadId());
                }

                pozieMeaIntent.putExtra("content_object", downloadContentObject);
                context.startService(pozieMeaIntent);
            }
        }
        super.handleMessage(msg);
    }
}
