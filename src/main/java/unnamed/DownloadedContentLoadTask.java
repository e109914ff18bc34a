package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;

import java.lang.ref.WeakReference;

/**
 * Opens the page of a downloaded content (from the download notification): the movie, the episode
 * within its show, or the photo viewer for a personal video.
 */
public class DownloadedContentLoadTask extends AsyncTask<MediaContent, Void, Intent> {

    final WeakReference<HomeActivity> activityRef;
    final Context context;

    public DownloadedContentLoadTask(HomeActivity activity) {
        this.activityRef = new WeakReference<HomeActivity>(activity);
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Intent doInBackground(MediaContent... contents) {
        return resolveIntent(contents[0], context);
    }

    @Override
    protected void onPostExecute(Intent intent) {
        HomeActivity activity = activityRef.get();
        if (intent != null && activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }

    /**
     * Looks the movie or show up in the join tables, so it must run off the main thread. Returns
     * null when a movie or episode is not linked to its parent yet.
     */
    static Intent resolveIntent(MediaContent mediaContent, Context context) {
        if (mediaContent == null) {
            return null;
        }
        Content.MediaType mediaType = mediaContent.getMediaType();
        boolean isMovieOrEpisode = mediaContent.getItemType() == Content.ItemType.Video
                && (mediaType == Content.MediaType.Movie || mediaType == Content.MediaType.Episode);
        long id = HomeActivity.getIdForContent(mediaContent, context);
        if (id <= 0) {
            if (isMovieOrEpisode) {
                return null;
            }
            // Photos, personal videos and playlists are opened by their own id.
            id = mediaContent.getId();
        }
        if (isMovieOrEpisode && mediaType == Content.MediaType.Episode) {
            TVShowEpisode episode = DNDatabaseHelper.sharedInstance(context).getTVShowEpisodeForContentId(mediaContent.getId());
            if (episode != null) {
                return ContentActivity.getIntentShowEpisode(context, id, episode.getSeasonNumber(), episode.getEpisodeNumber());
            }
        }
        return HomeActivity.getIntentForContent(mediaContent, id, context);
    }
}
