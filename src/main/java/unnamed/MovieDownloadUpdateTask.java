/*
 * Sets the new download state on one movie in the grid fragment's list, then refreshes the grid
 * adapter. The background step resolves the download record, switches to its parent record if it
 * has one, finds the movie for that content and updates the matching list entry. It returns true
 * only when an entry changed and null otherwise.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.Movie;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;

public class MovieDownloadUpdateTask extends AsyncTask<Void, Void, Boolean> {

  private long downloadId;
  private int downloadState;
  final MovieGridViewFragment fragment;

  public MovieDownloadUpdateTask(MovieGridViewFragment movieGridViewFragment, long downloadId,
      int downloadState) {
    fragment = movieGridViewFragment;
    this.downloadId = downloadId;
    this.downloadState = downloadState;
  }

  protected Boolean doInBackground(Void[] params) {
    return updateMovieDownloadState(params);
  }

  protected void notifyAdapter(Boolean result) {
    // Notifies only when an entry changed and the fragment still has both its adapter and its
    // activity.
    if ((result != null) && (this.fragment.mMovieGridAdapter != null) && (this.fragment.getActivity() != null)) {
      this.fragment.mMovieGridAdapter.notifyDataSetChanged();
    }
    super.onPostExecute(result);
  }

  protected void onPostExecute(Boolean result) {
    notifyAdapter(result);
  }

  protected Boolean updateMovieDownloadState(Void[] params) {

    if (fragment.getActivity() == null) {
      return null;
    }

    DownloadContentObject downloadContent = DNDatabaseHelper.
        sharedInstance(fragment.getActivity()).getDownloadContentWithDlId(downloadId);

    if (downloadContent == null) {
      return null;
    }

    // A positive parent id replaces the record with its parent; for example, download 42 with
    // parent 7 finds the movie through record 7's content id.
    if (downloadContent.getParentDownloadId() > 0L) {
      downloadContent = DNDatabaseHelper.sharedInstance(fragment.getActivity())
          .getDownloadContentWithDlId(downloadContent.getParentDownloadId());
    }
    // Checked again after the database lookups, because the fragment can lose its activity while
    // this work runs off the main thread.
    if (fragment.getActivity() == null) {
      return null;
    }

    if (downloadContent == null) {
      return null;
    }

    Movie movie = DNDatabaseHelper.sharedInstance(fragment.getActivity())
        .getMovieWithContentId(downloadContent.getContentId());

    if ((movie == null) || (this.fragment.mMovies == null)
        || (this.fragment.mMovies.getMovies() == null)) {
      return null;
    }

    // The first entry with the movie's id whose state differs is updated; entries already in the
    // new state are skipped, so an unchanged state yields null and no refresh.
    for (int i = 0; i < this.fragment.mMovies.getMovies().size(); i++) {
      if (this.fragment.mMovies.getMovies().get(i).getId() != movie.getId()) {
        continue;
      }
      if ((this.fragment.mMovies.getMovies().get(i).getDownloadState() != null) &&
          (this.fragment.mMovies.getMovies().get(i).getDownloadState() ==
          DownloadHelper.getDownloadState(downloadState))) {
        continue;
      }

      this.fragment.mMovies.getMovies().get(i).setDownloadState(
          DownloadHelper.getDownloadState(downloadState));
      return true;
    }
    return null;
  }
}
