/*
 * Refreshes the storage settings screen: shows free space and the size of the app's external files
 * folder, posts the fragment's StorageManagement runnable again one second later, and swaps the
 * progress indicator for the size text. It keeps the last measured size in the fragment between
 * runs.
 */
package unnamed;

import android.view.View;

import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.fragments.settings.SettingsContentManagementFragment;

public class StorageSizeUpdater implements Runnable {
    final SettingsContentManagementFragment fragment;

    public StorageSizeUpdater(SettingsContentManagementFragment settingsContentManagementFragment) {
        this.fragment = settingsContentManagementFragment;
    }

    public void run() {
        // Without an activity nothing runs, so no further run is posted from here either.
        if (this.fragment.getActivity() != null) {
            this.fragment.mAvailableSpaceValueTv.setText(SettingsContentManagementFragment.getSpaceAvailable(this.fragment.getActivity()));
            long folderSize = SettingsContentManagementFragment.getFolderSize(this.fragment.getActivity().getExternalFilesDir((String) null));
            this.fragment.streamnationSpaceValue.setText(Utils.getStringSizeLengthFile(folderSize));
            if (!(this.fragment.mSizeHandler == null)) {
                this.fragment.mSizeHandler.postDelayed(this.fragment.StorageManagement, 1000);
            }
            // With previous 2048 and now 4096 and the progress visible, the progress is hidden; a
            // previous value of 0 keeps it shown.
            if (!(this.fragment.previousStreamnationSize == 0 || this.fragment.streamnationSpaceProgress == null || this.fragment.streamnationSpaceProgress.getVisibility() != View.VISIBLE || this.fragment.previousStreamnationSize == folderSize)) {
                this.fragment.streamnationSpaceProgress.setVisibility(View.GONE);
                this.fragment.streamnationSpaceValue.setVisibility(View.VISIBLE);
            }
            if (folderSize == 0) {
                this.fragment.streamnationSpaceProgress.setVisibility(View.GONE);
                this.fragment.streamnationSpaceValue.setVisibility(View.VISIBLE);
            }
            // Stored after the checks so the next run compares against this measurement.
            this.fragment.previousStreamnationSize = folderSize;
        }
    }
}
