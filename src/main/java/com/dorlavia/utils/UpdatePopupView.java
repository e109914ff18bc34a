/*
 * Fetches a remote version and API status document and shows update or maintenance dialogs on an
 * activity. handlePopup queues a request whose JSON response goes to PopupCallBack. The callback
 * reads the "android" block for the current app type, turns its "last_version" and
 * "forced_version" strings into version codes, and passes them to displayPopupIfNeeded, which
 * compares them with the installed versionCode. It then reads the "api" block and shows the
 * maintenance dialog when the status is not online. The callback holds the activity only weakly,
 * so each later step checks again for a null activity.
 */
package com.dorlavia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.dorlavia.CoreNationApp;
import com.dorlavia.CoreNationApp.AppType;
import com.dorlavia.R;
import com.dorlavia.data.StreamNationRequest;
import com.dorlavia.data.UserSession;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MaintenanceDialogListener;
import unnamed.ForcedUpdateListener;
import unnamed.UpdateClickListener;
import unnamed.LaterClickListener;
import unnamed.ForcedUpdateButtonListener;

public class UpdatePopupView {

    public static void handlePopup(Activity activity, AppType appType) {
        if (activity != null) {
            // The request is only built here and handed to CoreNationApp's queue; PopupCallBack
            // receives the parsed response later. A null activity means nothing is requested.
            StreamNationRequest request = new StreamNationRequest(activity.getString(R.string.app_version_url), null, new PopupCallBack(activity, appType), null, activity.getString(R.string.displayPopupForApp));
            CoreNationApp.getInstance().addToRequestQueue(request);
        }
    }

    static void displayPopupIfNeeded(Activity activity, int lastVersion, int forceVersion) {
        if (activity != null) {

            try {
                // Reads the installed package's versionCode. A NameNotFoundException is only
                // logged, and no dialog appears.
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                int currentVersion = pInfo.versionCode;

                // The forced check runs first, so it wins when both apply. With forced 9 and last
                // 10, installed 8 gets the forced dialog, 9 takes the optional path and 10 sees
                // nothing. A threshold of 0 from an unparseable string never fires for a positive
                // versionCode.
                if (currentVersion < forceVersion) {
                    displayDialog(activity, true, pInfo);
                } else if (currentVersion < lastVersion) {
                    int popupCount = UserSession.sharedInstance().addDisplayPopup(activity);
                    // The optional dialog appears only when the count returned by addDisplayPopup
                    // is a multiple of five, for example at 5 or 10 but not at 6.
                    if (popupCount % 5 == 0) {
                        displayDialog(activity, false, pInfo);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Build up maintenance dialog
     *
     * @param activity Activity
     */
    static void displayDialogMaintenance(Activity activity) {

        // Strings come from the application context, while the builder takes the activity, since a
        // dialog needs an activity window to be shown.
        if (CoreNationApp.getInstance().getApplicationContext() != null && activity != null) {
            Context mContext = CoreNationApp.getInstance().getApplicationContext();
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.title_api)
                    .setCancelable(true)
                    .create();

            alertDialog.setMessage(mContext.getString(R.string.message_api));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.common_ok_button),
                    new MaintenanceDialogListener());
            alertDialog.show();
        }
    }

    /**
     * Build up display dialog
     *
     * @param activity        Activity
     * @param forced          Boolean show with forced
     * @param currentPackInfo PackageInfo
     */
    private static void displayDialog(Activity activity, final boolean forced, final PackageInfo currentPackInfo) {

        if (CoreNationApp.getInstance().getApplicationContext() != null && activity != null) {
            Context mContext = CoreNationApp.getInstance().getApplicationContext();
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.v_update_dialog_title)
                    .setCancelable(!forced)
                    .create();

            if (forced) {
                alertDialog.setMessage(mContext.getString(R.string.v_update_dialog_msg_force));
                // In the forced case only the neutral button is added, so there is no button to
                // decline.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mContext.getString(R.string.v_update_dialog_button_upd),
                        new ForcedUpdateListener());
            } else {
                alertDialog.setMessage(mContext.getString(R.string.v_update_dialog_msg));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(R.string.v_update_dialog_button_upd),
                        new UpdateClickListener(currentPackInfo, activity));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(R.string.common_later_button),
                        new LaterClickListener());
            }
            alertDialog.show();

            // Replace the neutral button's click handling for a forced update
            if (forced) {
                // getButton returns the button only after show(), so this call must follow it. A
                // listener set directly on the button replaces the dialog's own click handling,
                // which normally closes the dialog, so the tap itself does not close it.
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
                        new ForcedUpdateButtonListener(currentPackInfo, activity));
            }
        }
    }

    /**
     * Get the version code from the full last version string i.e. "2.0.9 (10)"
     *
     * @param lastVer String with full version data
     * @return version code found between the parentheses, or 0
     */
    static int getLastVersion(String lastVer) {
        // pos > 1 requires at least two characters before the first "(". For "2.0.9 (10)", pos is
        // 6 and the text between it and the last ")" is "10", giving 10. Without "(", or with it
        // too early, the result is 0. A missing ")" makes substring throw
        // StringIndexOutOfBoundsException, and non-integer text makes Integer.parseInt throw
        // NumberFormatException.
        if (lastVer != null) {
            int pos = lastVer.indexOf("(");
            if (pos > 1) {
                return Integer.parseInt(lastVer.substring(pos + 1, lastVer.lastIndexOf(")")));
            }
        }
        return 0;
    }

    /**
     * Get the full readable last version string i.e. "2.0.9 (10)"
     *
     * @param lastVer String with full version data
     * @return String with version (readable)
     */
    private static String getLastReadableVersion(String lastVer) {
        String lastReadable = null;
        if (lastVer != null) {
            int pos = lastVer.indexOf("(");
            if (pos > 1) {
                lastReadable = lastVer.substring(0, pos - 1);
            }
        }
        return lastReadable;
    }

    public static class PopupCallBack implements Response.Listener<JSONObject> {

        /**
         * Held weakly so a pending request does not keep a closed activity alive; get() can return
         * null at any later point.
         */
        WeakReference<Activity> mWeakReference;
        AppType mAppType;

        public PopupCallBack(Activity activity, AppType appType) {
            mWeakReference = new WeakReference<Activity>(activity);
            mAppType = appType;
        }

        @Override
        public void onResponse(JSONObject response) {
            // If the activity is gone or the response is null, handling ends with nothing shown.
            if (mWeakReference != null && mWeakReference.get() != null && response != null) {

                if (response.has("android")) {
                    try {
                        JSONObject android = response.getJSONObject("android");
                        String lastVersionFull = null;
                        String forceVersionFull = null;
                        // The app type picks the "sn" or "shutter" block. For any other type both
                        // values stay null, and the update popup is skipped.
                        if (mAppType == AppType.StreamNation) {
                            if (android.has("sn")) {
                                JSONObject sn = android.getJSONObject("sn");
                                // getString throws JSONException when a key is missing. The catch
                                // below then skips only the update check, because the maintenance
                                // check has its own try.
                                lastVersionFull = sn.getString("last_version");
                                forceVersionFull = sn.getString("forced_version");
                                
                            }
                        } else if (mAppType == AppType.Shutter) {
                            if (android.has("shutter")) {
                                JSONObject shutter = android.getJSONObject("shutter");
                                lastVersionFull = shutter.getString("last_version");
                                forceVersionFull = shutter.getString("forced_version");
                            }
                        }

                        // Check if had a version data
                        if (lastVersionFull != null && forceVersionFull != null) {
                            // Without version data only the maintenance check below runs.
                            int lastVersion  = UpdatePopupView.getLastVersion(lastVersionFull);
                            int forceVersion = UpdatePopupView.getLastVersion(forceVersionFull);
                            // get() is read again and may have become null by now;
                            // displayPopupIfNeeded then returns without doing anything.
                            UpdatePopupView.displayPopupIfNeeded(mWeakReference.get(), lastVersion, forceVersion);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Check if have to display maintenance
                if (response.has("api")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("api");
                        // Compared without regard to case, so "Online" counts as online, while any
                        // other status, such as "down", shows the dialog. A missing status shows
                        // nothing.
                        if (jsonObject.has("status") && !jsonObject.getString("status").equalsIgnoreCase("online")) {
                            // The activity may be null by now, and displayDialogMaintenance then
                            // shows nothing.
                            UpdatePopupView.displayDialogMaintenance(mWeakReference.get());
                        }
                    } catch (JSONException e) {
                        // Nothing TODO
                    }
                }
            }
        }
    }

    public enum UpdatePopupType {
        UpdateRegular /* can be skipped */,
        UpdateForce /* cannot be skipped */
    }
}
