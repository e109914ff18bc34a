/*
 * On a failed like request, stores the opposite of the requested like state for the show in the
 * local database.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.database.DNDatabaseHelper;

/**
* The error listener for like a TV Show
*/
public final class LikeTVShowErrorListener implements Response.ErrorListener {

    final String tvShowId;
    final String like;

    public LikeTVShowErrorListener(String tvShowId, String like) {
        super();
        this.tvShowId = tvShowId;
        this.like = like;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Boolean.valueOf gives true only for "true" in any case, so any other like value stores
        // true; tvShowId must parse as a long.
        DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext())
                .likeTVShow(Long.parseLong(tvShowId), !Boolean.valueOf(like));
    }
}
