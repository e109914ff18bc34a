package unnamed;

import android.util.Log;

import com.dorlavia.views.widget.nowplaying.VideoNowPlayerView;

import java.util.TimerTask;

/**
 * Reads the cast video's position and duration on the timer thread, remembers the position for
 * bookmarking and updates the now-playing seek bar on the view's handler.
 */
public class TrickplayTimerTask extends TimerTask {

    final VideoNowPlayerView view;

    private TrickplayTimerTask(VideoNowPlayerView view) {
        this.view = view;
    }

    // the second parameter is unused
    public TrickplayTimerTask(VideoNowPlayerView view, ConstructorMarker unused) {
        this(view);
    }

    @Override
    public void run() {
        if (view.mCastManager == null || !view.mCastManager.isConnected()) {
            return;
        }
        final int position;
        final int duration;
        try {
            position = (int) view.mCastManager.getCurrentMediaPosition();
            duration = (int) view.mCastManager.getMediaDuration();
        } catch (Exception e) {
            Log.d("TrickplayTimerTask", "cast position not available", e);
            return;
        }
        view.mLastMediaPosition = position;
        if (view.mHandler != null) {
            view.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.updateSeekbar(position, duration);
                }
            });
        }
    }
}
