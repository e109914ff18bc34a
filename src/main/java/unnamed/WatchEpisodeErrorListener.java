/*
 * On a failed watch request, stores the opposite of the requested watched state for the episode in
 * the local database.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.database.DNDatabaseHelper;

/**
* The error listener for watch a episode
*/
public final class WatchEpisodeErrorListener implements Response.ErrorListener {

    final String episodeId;
    final String watched;

    public WatchEpisodeErrorListener(String episodeId, String watched) {
        super();
        this.episodeId = episodeId;
        this.watched = watched;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Boolean.valueOf gives true only for "true" in any case, so any other watched value
        // stores true; episodeId must parse as a long.
        DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext())
                .watchEpisode(Long.parseLong(episodeId), !Boolean.valueOf(watched));
    }
}
