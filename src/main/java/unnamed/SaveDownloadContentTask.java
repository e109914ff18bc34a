/*
 * Writes one download record to the database off the main thread; the completion step only calls
 * the superclass.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;

public class SaveDownloadContentTask extends AsyncTask<DownloadContentObject, Void, Void> {
    private Context context;

    @Override
    protected Void doInBackground(DownloadContentObject... params) {
        return saveContentInBackground(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        handleSaveResult(aVoid);
    }

    public SaveDownloadContentTask(Context context) {
        this.context = context;
    }

    protected Void saveContentInBackground(DownloadContentObject... params) {
        // A null context or an empty argument list makes this a no-op. Only params[0] is saved,
        // and any further records are ignored.
        if(context != null && params != null && params.length > 0){
            DNDatabaseHelper.sharedInstance(context).setDownloadContent(params[0]);
        }
        return null;
    }

    protected void handleSaveResult(Void result) {
        super.onPostExecute(result);
    }
}
