package unnamed;

import android.content.DialogInterface;

/**
 * "Later" button of the optional update dialog: closes it; the popup counter brings it back later.
 */
public class LaterClickListener implements DialogInterface.OnClickListener {

    public LaterClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
