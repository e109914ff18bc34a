package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;

/**
 * Opens the database off the main thread and, while the session has no friends yet, fills them
 * from the stored users so owner names and avatars are known before the network answers.
 */
public class PreloadTask extends AsyncTask<Void, Void, Void> {

    final Context context;

    public PreloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DNDatabaseHelper databaseHelper = DNDatabaseHelper.sharedInstance(context);
        UserSession session = UserSession.sharedInstance();
        if (session.getFriends() == null || session.getFriends().isEmpty()) {
            session.setFriends(databaseHelper.getAllFriends());
        }
        return null;
    }
}
