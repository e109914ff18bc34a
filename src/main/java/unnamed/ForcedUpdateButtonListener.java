package unnamed;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;

/**
 * Button of the forced update dialog: opens the store page and leaves the dialog open, so the app
 * stays blocked until it is updated.
 */
public class ForcedUpdateButtonListener implements View.OnClickListener {

    final PackageInfo packageInfo;
    final Activity activity;

    public ForcedUpdateButtonListener(PackageInfo packageInfo, Activity activity) {
        this.packageInfo = packageInfo;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        UpdateClickListener.openStorePage(packageInfo, activity);
    }
}
