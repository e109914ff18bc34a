package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.database.DNDatabaseHelper;

/**
* The error listener for like or watch a movie
*/
public final class MovieStateErrorListener implements Response.ErrorListener {

    final String like;
    final String movieId;
    final String watched;

    public MovieStateErrorListener(String like, String movieId, String watched) {
        super();
        this.like = like;
        this.movieId = movieId;
        this.watched = watched;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null field means that value was not changed and is skipped. On failure the local like
        // and watched are set to the opposite of the requested values. movieId must parse as a long.
        if(like!=null)
            DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext())
                    .likeMovie(Long.parseLong(movieId), !Boolean.valueOf(like));
        if(watched!=null)
            DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext())
                    .watchedMovie(Long.parseLong(movieId), !Boolean.valueOf(watched));
    }
}
