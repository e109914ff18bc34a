/*
 * Loads thumbnails for a trailer grid. When a view's loader is ready, the loader is recorded in
 * the adapter and asked to load the string stored in the view's tag. Thumbnail errors show a fixed
 * image instead.
 */
package unnamed;

import com.dorlavia.streamnation.adapters.TrailerGridAdapter;
import com.google.android.youtube.player.ErrorEnum;
import com.google.android.youtube.player.ThumbnailErrorListener;
import com.google.android.youtube.player.ThumbnailErrorReason;
import com.google.android.youtube.player.ThumbnailLoadedListener;
import com.google.android.youtube.player.ThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

public final class TrailerThumbnailListener implements ThumbnailLoadedListener, ThumbnailErrorListener {
    final TrailerGridAdapter adapter;

    private TrailerThumbnailListener(TrailerGridAdapter adapter){
        this.adapter = adapter;
    }
    public TrailerThumbnailListener(TrailerGridAdapter adapter, TrailerGridSyntheticArg syntheticArg){
        this(adapter);
    }

    @Override
    public void onLoaderReady(YouTubeThumbnailView view, ThumbnailLoader loader) {
        loader.setThumbnailLoadedListener(this);
        // The view-to-loader entry stays in the adapter's map; the tag must be a String or the
        // cast throws.
        this.adapter.thumbnailViewToLoaderMap.put(view, loader);
        String s = (String)view.getTag();
        loader.load(s);
    }

    @Override
    public void onThumbnailErrorType(YouTubeThumbnailView view, ErrorEnum error) {
        // Both error callbacks set the same fixed drawable resource.
        view.setImageResource(2130837981);
    }

    @Override
    public void onThumbnailError(YouTubeThumbnailView view, ThumbnailErrorReason reason) {
        view.setImageResource(2130837981);
    }

    @Override
    public void onVideoIdReady(YouTubeThumbnailView view, String videoId) {
    }

}
