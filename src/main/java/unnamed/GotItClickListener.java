package unnamed;

import android.content.DialogInterface;

import com.dorlavia.views.FayeNotificationDialog;

/**
 * "Got it" button of the stopped-playback dialog: closes it, lets the next one show, and tells the
 * listener.
 */
public class GotItClickListener implements DialogInterface.OnClickListener {

    final FayeNotificationDialog notificationDialog;
    final FayeNotificationDialog.FayeNotificationDialogInterface listener;

    public GotItClickListener(FayeNotificationDialog notificationDialog, FayeNotificationDialog.FayeNotificationDialogInterface listener) {
        this.notificationDialog = notificationDialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FayeNotificationDialog.isShowing = false;
        dialog.dismiss();
        if (listener != null) {
            listener.onGotIt();
        }
    }
}
