/*
 * Runnable that asks the current fragment's view to take focus as if moving right, with no source
 * rectangle.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

public class RequestFocusRunnable implements Runnable {
    final TVMainActivity activity;

    public RequestFocusRunnable(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null fragment or view means nothing happens; the boolean result is not used.
        if ((this.activity.currentFragment != null) && (this.activity.currentFragment.getView() != null) && (activity.currentFragment.getView().requestFocus(View.FOCUS_RIGHT, null))) {}
    }
}
