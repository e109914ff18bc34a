/*
 * Expands a downloaded HLS playlist into its segment downloads, off the main thread. The record is
 * set to state 2 and saved, and its local playlist is parsed into URLs. The service's static
 * per-download maps are then seeded with the segment count, a processed count of 0 and a
 * notification gap. Finally each segment is queued through the service's downloadContent, with its
 * index and the total.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadService;
import com.dorlavia.download.HlsParser;

import java.util.ArrayList;
import com.dorlavia.streamnation.R;

public class ParseHlsTask extends AsyncTask<DownloadContentObject, Void, ArrayList<String>> {

    DownloadContentObject contentObject;
    DownloadContentObject.DownloadParentType parentType;
    final DownloadService service;

    public ParseHlsTask(DownloadService service, DownloadContentObject.DownloadParentType parentType) {
        this.service = service;
        this.parentType = parentType;
    }

    @Override
    protected ArrayList<String> doInBackground(DownloadContentObject... params) {
        return parseHlsInBackground(params);
    }

    @Override
    protected void onPostExecute(ArrayList<String> result) {
        handleParsedUrls(result);
    }

    protected ArrayList<String> parseHlsInBackground(DownloadContentObject... params) {
        contentObject = params[0];
        contentObject.setState(2);
        DNDatabaseHelper.sharedInstance(service.getApplicationContext()).setDownloadContent(contentObject);

        ArrayList<String> urls = null;
        try{
            urls = HlsParser.parseHls(contentObject.getLocalUrl());
        } catch (OutOfMemoryError e){
            CoreNationApp.getInstance().clearImageCache();
            try {
                urls = HlsParser.parseHls(contentObject.getLocalUrl());
            } catch (Exception e1){
                e1.printStackTrace();
                urls = null;
            }
        }

        if(urls != null) {

            int numDlElts = urls.size();
            DownloadService.mHlsUrlLength.put(contentObject.getDownloadId(), numDlElts);
            DownloadService.mHlsUrlProcessed.put(contentObject.getDownloadId(), 0);

            // The gap is about one percent of the segment count, with a minimum of 1. For example,
            // 250 URLs give 2, while 50 URLs give 0, which becomes 1.
            int gap = numDlElts / 100;
            if(gap <= 0) gap = 1;
            DownloadService.mHlsUrlGap.put(contentObject.getDownloadId(), gap);

            service.updateNotification(contentObject.getDownloadId(), contentObject.getTitle(), service.getString(R.string.downloading) + " 0/" + numDlElts, 0, parentType);

            for (int i = 0; i < numDlElts; i++) {
                service.downloadContent(contentObject.getContentId(), urls.get(i), contentObject.getTitle(), contentObject.getType(), contentObject.getContentId(), contentObject.getDownloadId(), i, numDlElts, parentType);
            }
        }

        return urls;
    }

    protected void handleParsedUrls(ArrayList<String> urls) {
        super.onPostExecute(urls);
    }

}
