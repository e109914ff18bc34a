/*
 * On a worker thread it copies the grid's movie list and looks up each movie's download in the
 * database, building a map from movie id to download state. Back on the main thread it walks the
 * fragment's current list, writes each changed state into its Movie and notifies the adapter once
 * if anything changed. A missing activity or list at either step ends the task with no effect.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.Movie;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the download state of every movie of the grid from the database, then applies the states
 * that changed on the main thread and refreshes the grid.
 */
public final class MovieDataUpdateTask extends AsyncTask<Void, Void, Map<Long, DownloadHelper.DownloadState>> {

    final MovieGridViewFragment fragment;

    private MovieDataUpdateTask(MovieGridViewFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public MovieDataUpdateTask(MovieGridViewFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    protected Map<Long, DownloadHelper.DownloadState> doInBackground(Void... params) {
        Context context = fragment.getActivity();
        if (context == null || fragment.mMovies == null || fragment.mMovies.getMovies() == null) {
            return null;
        }
        // A copy, since the grid may replace its list meanwhile.
        ArrayList<Movie> movies = new ArrayList<Movie>(fragment.mMovies.getMovies());
        DNDatabaseHelper databaseHelper = DNDatabaseHelper.sharedInstance(context);
        Map<Long, DownloadHelper.DownloadState> states = new HashMap<Long, DownloadHelper.DownloadState>();
        for (Movie movie : movies) {
            // Null movies and ids of 0 or below get no entry. After cancellation the loop runs on
            // but adds nothing, and AsyncTask then hands the result to onCancelled instead of
            // onPostExecute.
            if (movie == null || movie.getMovieId() <= 0 || isCancelled()) {
                continue;
            }
            DownloadContentObject download = databaseHelper.getCorrespondingDownloadForMovie(movie.getMovieId());
            // A movie with no download row is recorded as Unknown rather than left out, so a
            // download that has since disappeared resets the movie's state.
            states.put(movie.getMovieId(), download != null
                    ? DownloadHelper.getDownloadState(download.getState()) : DownloadHelper.DownloadState.Unknown);
        }
        return states;
    }

    @Override
    protected void onPostExecute(Map<Long, DownloadHelper.DownloadState> states) {
        if (states == null || fragment.getActivity() == null || fragment.mMovies == null || fragment.mMovies.getMovies() == null) {
            return;
        }
        boolean changed = false;
        // This walks the live list, not the copy, so a movie added after the background step has
        // no map entry and is left unchanged.
        for (Movie movie : fragment.mMovies.getMovies()) {
            if (movie == null) {
                continue;
            }
            DownloadHelper.DownloadState state = states.get(movie.getMovieId());
            DownloadHelper.DownloadState current = movie.getDownloadState();
            // No state yet and no download mean the same thing.
            if (state != null && state != current && !(current == null && state == DownloadHelper.DownloadState.Unknown)) {
                // For example, current null with state Unknown is skipped, current Unknown with
                // state Unknown is equal and skipped, and any other differing pair is written.
                movie.setDownloadState(state);
                changed = true;
            }
        }
        // The adapter is notified once for the whole pass and not at all when nothing changed, so
        // an unchanged refresh does not redraw the grid.
        if (changed && fragment.mMovieGridAdapter != null) {
            fragment.mMovieGridAdapter.notifyDataSetChanged();
        }
    }
}
