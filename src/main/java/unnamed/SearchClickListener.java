/*
 * Click handler that opens the search activity through an explicit intent built from the
 * application context; the clicked view is not inspected.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.TVSearchActivity;

public class SearchClickListener implements View.OnClickListener {
    final TVMainActivity activity;
    public SearchClickListener(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(this.activity.getApplicationContext(), TVSearchActivity.class);
        this.activity.startActivity(intent);
    }
}
