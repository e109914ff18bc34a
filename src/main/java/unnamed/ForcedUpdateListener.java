package unnamed;

import android.content.DialogInterface;

/**
 * Placeholder for the forced update dialog's button: once the dialog is shown the button gets a
 * ForcedUpdateButtonListener instead, which keeps the dialog open.
 */
public class ForcedUpdateListener implements DialogInterface.OnClickListener {

    public ForcedUpdateListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
