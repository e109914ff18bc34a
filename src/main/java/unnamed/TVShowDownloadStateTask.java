/*
 * Updates the download state of the TV show linked to one download in the grid fragment's list,
 * then refreshes the grid adapter. A download with a parent is resolved to the parent record,
 * whose content id gives the show id. The background step returns true only when a list entry
 * changed and null otherwise, and only a non-null result triggers notifyDataSetChanged.
 */
package unnamed;

import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.fragments.TVShowGridViewFragment;

public class TVShowDownloadStateTask extends AsyncTask<Void, Void, Boolean> {

  private long downloadId;
  private int downloadState;
  final TVShowGridViewFragment fragment;

  public TVShowDownloadStateTask(TVShowGridViewFragment fragment, long downloadId, int downloadState) {
    this.fragment = fragment;
    this.downloadId = downloadId;
    this.downloadState = downloadState;
  }

  protected Boolean doInBackground(Void[] params) {
    return updateTVShowDownloadState(params);
  }

  protected void notifyAdapter(Boolean result) {
    if ((result != null) && (this.fragment.mTVShowGridAdapter != null)) {
      this.fragment.mTVShowGridAdapter.notifyDataSetChanged();
    }
    super.onPostExecute(result);
  }

  protected void onPostExecute(Boolean result) {
    notifyAdapter(result);
  }

  protected Boolean updateTVShowDownloadState(Void[] params) {
    DownloadContentObject downloadContent = DNDatabaseHelper.
        sharedInstance(this.fragment.getActivity()).getDownloadContentWithDlId(downloadId);

    if (downloadContent == null) {
      return null;
    }

    // A positive parent id replaces the record with its parent; for example, download 42 with
    // parent 7 uses record 7's content id.
    if (downloadContent.getParentDownloadId() > 0L) {
      downloadContent = DNDatabaseHelper.sharedInstance(this.fragment.getActivity()).getDownloadContentWithDlId(downloadContent.getParentDownloadId());
    }

    if (downloadContent == null) {
      return null;
    }

    if (this.fragment.getActivity() == null) {
      return null;
    }

    long tvShowId = DNDatabaseHelper.sharedInstance(this.fragment.getActivity())
        .getTVShowIdWithContentId(downloadContent.getContentId());

    // A show id of -1 or below means no show matched the content, so nothing is updated.
    if ((tvShowId <= -1L) || (this.fragment.mTVShows == null) || (this.fragment.mTVShows.getTVShows() == null)) {
      return null;
    }

    // Only the first entry with this id whose state differs is changed; entries already in the new
    // state are skipped.
    for (int i = 0; i < this.fragment.mTVShows.getTVShows().size(); i++) {
      if (fragment.mTVShows.getTVShows().get(i).getId() != tvShowId) {
        continue;
      }
      if ((fragment.mTVShows.getTVShows().get(i).getDownloadState() != null) &&
          (fragment.mTVShows.getTVShows().get(i).getDownloadState() ==
              DownloadHelper.getDownloadState(downloadState))) {
        continue;
      }

      this.fragment.mTVShows.getTVShows().get(i).setDownloadState(
          DownloadHelper.getDownloadState(downloadState)
      );

      return true;
    }

    return null;
  }
}
