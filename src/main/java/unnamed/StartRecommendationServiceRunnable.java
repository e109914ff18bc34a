/*
 * Runnable that starts the recommendation service with an explicit intent; if the service is
 * already running, Android delivers the new start to the existing instance.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.streamnation.androidtv.recommendation.RecommandationService;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

public class StartRecommendationServiceRunnable implements Runnable {
    final TVMainActivity activity;

    public StartRecommendationServiceRunnable(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent recommendationIntent = new Intent(this.activity.getApplicationContext(), RecommandationService.class);
        this.activity.startService(recommendationIntent);
    }
}
