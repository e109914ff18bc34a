package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.dorlavia.data.model.Track;
import com.dorlavia.notification.MusicNotificationService;
import com.google.sample.castcompanionlibrary.utils.FetchBitmapTask;

/**
 * Fetches the album art of the playing track, then rebuilds and republishes the music
 * notification with it (or with the placeholder when the fetch failed).
 */
public class TrackArtBitmapTask extends FetchBitmapTask {

    final MusicNotificationService service;
    final Uri uri;
    final Track track;

    public TrackArtBitmapTask(MusicNotificationService service, Uri uri, Track track) {
        this.service = service;
        this.uri = uri;
        this.track = track;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Only a fetched bitmap is remembered for its uri, so a failed one is tried again.
        service.mImageBitmap = bitmap;
        service.mVideoArtUri = bitmap != null ? uri : null;
        if (service.mBitmapDecoderTask == this) {
            service.mBitmapDecoderTask = null;
        }
        service.build(track);
        // Republishes the rebuilt notification when the service is in the foreground.
        service.onUiVisibilityChanged(true);
    }
}
