package unnamed;

import android.view.View;

import com.dorlavia.views.FullScreenImageItem;

/**
 * Play button over a full-screen video: asks the item's listener to start the player on it.
 */
public class VideoPlayClickListener implements View.OnClickListener {

    final FullScreenImageItem item;

    public VideoPlayClickListener(FullScreenImageItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        if (item.mFullScreenContentListener != null && item.mContent != null) {
            item.mFullScreenContentListener.launchPlayer(item.mContent);
        }
    }
}
