package unnamed;

import android.view.View;

import com.dorlavia.views.widget.nowplaying.PlayerView;

/**
 * Sizes the player's cover once the view has a measured width, then removes itself.
 */
public class LayoutChangeResizeListener implements View.OnLayoutChangeListener {

    final PlayerView playerView;

    public LayoutChangeResizeListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (playerView.getMeasuredWidth() > 0) {
            playerView.removeOnLayoutChangeListener(this);
            playerView.resizeImage();
        }
    }
}
