package unnamed;

import android.content.DialogInterface;

/**
 * OK button of the API maintenance dialog: only closes it.
 */
public class MaintenanceDialogListener implements DialogInterface.OnClickListener {

    public MaintenanceDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
