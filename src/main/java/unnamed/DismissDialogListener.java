/*
 * Dialog button listener that dismisses the dialog for any button index; it acts only on the
 * dialog passed to onClick, not on the fragment it holds.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.streamnation.fragments.settings.SettingsContentManagementFragment;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    final SettingsContentManagementFragment fragment;

    public DismissDialogListener(SettingsContentManagementFragment settingsContentManagementFragment) {
        this.fragment = settingsContentManagementFragment;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
