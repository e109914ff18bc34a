package unnamed;

import android.os.Build;
import android.view.View;

import com.dorlavia.streamnation.activities.youtube.YoutubePlayerActivity;

/**
 * Hides the navigation and status bars over the YouTube player (full-screen, stable layout).
 */
public class YoutubeNavigationBarHider implements Runnable {

    final YoutubePlayerActivity activity;

    public YoutubeNavigationBarHider(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Without immersive mode a touch brings the bars back, which the activity treats as a tap
        // on the player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
