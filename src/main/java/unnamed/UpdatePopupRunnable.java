/*
 * Runnable that calls UpdatePopupView.handlePopup with the activity and a fixed app type, so the
 * call can be posted or scheduled.
 */
package unnamed;

import com.dorlavia.CoreNationApp;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.utils.UpdatePopupView;

public class UpdatePopupRunnable implements Runnable {
    final TVMainActivity activity;

    public UpdatePopupRunnable(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UpdatePopupView.handlePopup(this.activity, CoreNationApp.AppType.StreamNation);
    }
}
