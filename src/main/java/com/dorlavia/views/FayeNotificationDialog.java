/*
 * Shows a non-cancelable alert with a title, a message and one "got it" button, whose click
 * handler receives this dialog and the caller's listener. show builds and displays a separate
 * AlertDialog, optionally as a system alert window. A static flag keeps a second one from opening
 * while the flag is set.
 */
package com.dorlavia.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.dorlavia.R;

import unnamed.GotItClickListener;

public class FayeNotificationDialog extends AlertDialog {
    /**
     * Shared by every instance. It is set to true after a dialog is shown, and while it is true
     * show does nothing.
     */
    public static boolean isShowing;

    public FayeNotificationDialog(Context context) {
        super(context);
    }

    protected FayeNotificationDialog(Context context, int theme) {
        super(context, theme);
    }

    protected FayeNotificationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void show(Context context, FayeNotificationDialogInterface listener, boolean isForOverlayService) {
        if (context != null && !isShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.faye_dialog_title)
                    .setMessage(R.string.faye_dialog_message)
                    .setNeutralButton(R.string.faye_dialog_got_it, new GotItClickListener(this, listener))
                    .setCancelable(false);
            AlertDialog alertDialog = builder.create();
            if (isForOverlayService) {
                // A system alert window can appear outside any activity, which lets an overlay
                // service show it. Android requires the overlay permission for this window type.
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            alertDialog.show();
            isShowing = true;
        }
    }

    public interface FayeNotificationDialogInterface {
        void onGotIt();
    }
}
