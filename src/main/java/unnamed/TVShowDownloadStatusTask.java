/*
 * Refreshes the download state of every TV show in the grid fragment's list from a
 * show-id-to-status map read from the database, then redraws the grid if any show had an entry.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.fragments.TVShowGridViewFragment;

import java.util.HashMap;

public class TVShowDownloadStatusTask extends AsyncTask<Void, Void, Boolean> {

  final TVShowGridViewFragment fragment;

  /**
   * The marker argument is ignored; this constructor only delegates to the private one.
   */
  public TVShowDownloadStatusTask(TVShowGridViewFragment tvShowGridViewFragment, ConstructorMarker marker) {
    this(tvShowGridViewFragment);
  }

  private TVShowDownloadStatusTask(TVShowGridViewFragment tvShowGridViewFragment) {
    this.fragment = tvShowGridViewFragment;
  }

  protected Boolean doInBackground(Void[] params) {
    return updateTVShowDownloadStates(params);
  }

  protected void notifyAdapter(Boolean result) {
    if ((result != null) && (result.booleanValue()) && (this.fragment.mTVShowGridAdapter != null)) {
      this.fragment.mTVShowGridAdapter.notifyDataSetChanged();
    }
    super.onPostExecute(result);
  }

  protected void onPostExecute(Boolean result) {
    notifyAdapter(result);
  }

  protected Boolean updateTVShowDownloadStates(Void[] params) {
    // Returns false when there is no list and null when the map is empty; neither result refreshes
    // the adapter.
    if ((this.fragment.mTVShows == null) || (this.fragment.mTVShows.getTVShows() == null)) {
      return false;
    }
    HashMap<Long, Integer> tvShowsIdStatusMap = DNDatabaseHelper.
        sharedInstance(this.fragment.getActivity()).getTvShowsIdStatus();

    if ((tvShowsIdStatusMap == null) || (tvShowsIdStatusMap.size() == 0)) {
      return null;
    }
    boolean changed = false;
    for (TVShow tvShow : fragment.mTVShows.getTVShows()) {
      Integer integer = tvShowsIdStatusMap.get(tvShow.getId());

      if (integer != null) {
        // Set for any show that has a status entry, even if its state stays the same; shows 3 and
        // 5 with a map holding only 5 update show 5 and return true.
        changed = true;
        tvShow.setDownloadState(DownloadHelper.getDownloadState(integer));
      }
    }
    return changed;
  }
}
