/*
 * Runnable that calls the activity's fadeSearchBar with true, so the call can be posted or run
 * later.
 */
package unnamed;

import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

public class FadeSearchBarRunnable implements Runnable {
    final TVMainActivity activity;

    public FadeSearchBarRunnable(TVMainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        this.activity.fadeSearchBar(true);
    }
}
