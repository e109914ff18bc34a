package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * "Update" button of the optional update dialog: closes it and opens the app's store page.
 */
public class UpdateClickListener implements DialogInterface.OnClickListener {

    final PackageInfo packageInfo;
    final Activity activity;

    public UpdateClickListener(PackageInfo packageInfo, Activity activity) {
        this.packageInfo = packageInfo;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        openStorePage(packageInfo, activity);
    }

    /**
     * Opens the store app on the package, or the store web page when no store app is installed.
     */
    static void openStorePage(PackageInfo packageInfo, Activity activity) {
        if (packageInfo == null || activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageInfo.packageName)));
            } catch (ActivityNotFoundException noBrowser) {
                // Neither a store nor a browser: the dialog stays the only hint.
            }
        }
    }
}
