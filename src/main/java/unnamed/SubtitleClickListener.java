/*
 * Calls the video player fragment's showSubtitleView whenever the view this listener is attached
 * to is clicked.
 */
package unnamed;

import android.view.View;

import com.dorlavia.fragment.video.ExoPlayerFragment;

public class SubtitleClickListener implements View.OnClickListener {

    final ExoPlayerFragment fragment;

    public SubtitleClickListener(ExoPlayerFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showSubtitleView();
    }
}
