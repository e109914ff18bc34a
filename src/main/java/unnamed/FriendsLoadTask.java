/*
 * Reads every friend stored in the local database on a background thread and sets the list on the
 * given session; a null list leaves setFriends uncalled.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.User;

import java.util.ArrayList;

public class FriendsLoadTask extends AsyncTask<Void, Void, Void> {
    final UserSession session;

    public FriendsLoadTask(UserSession session)
    {
        this.session = session;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadFriendsInBackground(params);
    }

    protected Void loadFriendsInBackground(Void... params)
    {
        // The database is opened with the application context from CoreNationApp, not a context
        // passed in.
        ArrayList<User> users = DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).getAllFriends();
        if(users != null)
            session.setFriends(users);

        return null;
    }
}
