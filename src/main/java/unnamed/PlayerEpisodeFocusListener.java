/*
 * Forwards focus gains and losses of its view to the player episode fragment's listener, and skips
 * the call while that listener is null.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.content.PlayerEpisodeFragment;

public class PlayerEpisodeFocusListener implements View.OnFocusChangeListener {
    final PlayerEpisodeFragment fragment;

    public PlayerEpisodeFocusListener(PlayerEpisodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        if (this.fragment.mPlayerEpisodeListener != null) {
            this.fragment.mPlayerEpisodeListener.onFocusChanged(hasFocus);
        }
    }
}
