/*
 * Listens for the system download-complete broadcast, confirms through DownloadManager that the
 * finished download succeeded, and then starts a DownloadCompleteThread for it. Three static maps
 * keyed by download id are shared across broadcasts and with outside callers: one records ids
 * confirmed successful, one records ids marked handled through setHandle, and one holds cancel
 * flags written through setCanceled. onReceive skips any id stored as true in the handled or
 * validated map. Because validation marks the id before the thread starts, each successful id
 * starts the completion thread at most once while the process keeps these maps.
 */
package com.dorlavia.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dorlavia.data.model.DownloadContentObject;

import java.util.HashMap;

import unnamed.DownloadCompleteThread;
import unnamed.DownloadMessageHandler;

/**
 * Handle android download complete action
 */
public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Cached on the first broadcast that gets past the handled and validated checks; validDownload
     * reads it, so it must be set before that call.
     */
    private static DownloadManager mDownloadManager;

    /**
     * Ids whose status has been confirmed successful; only validDownload adds entries.
     */
    private static HashMap<Long, Boolean> mDownloadValid = new HashMap<>();
    /**
     * Filled from outside this class through setHandle; onReceive skips these ids.
     */
    private static HashMap<Long, Boolean> mDownloadHandled = new HashMap<>();
    /**
     * Per-id cancel flags; an id never passed to setCanceled reads as not canceled.
     */
    private static HashMap<Long, Boolean> mDownloadCanceled = new HashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        /* Try to handle download complete action here */
        Log.d("DownloadReceiver", "onReceive ");
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // A missing extra yields 0, which the downloadId > 0 check below rejects before any
            // query or thread is started.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Checking both maps first lets a repeated broadcast for an already confirmed or
            // handled id return without querying DownloadManager.
            if (!isHandled(downloadId) && !isValidated(downloadId)) {
                if (mDownloadManager == null) {
                    mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                // Only a successful status passes, and validDownload also marks the id validated,
                // so a later broadcast for the same id stops at the check above.
                if (downloadId > 0 && validDownload(downloadId)) {
                    // Download completed properly
                    DownloadCompleteThread downloadCompleteThread = new DownloadCompleteThread(intent, context, new DownloadMessageHandler(context));
                    downloadCompleteThread.start();
                }
            }
        }
    }

    public static boolean isCanceled(long downloadId) {
        boolean result = false;
        if (mDownloadHandled != null) {
            // A null stored value counts as false, so unknown ids are reported as not canceled.
            Boolean savedResult = mDownloadCanceled.get(downloadId);
            return savedResult != null && savedResult;
        }

        return result;
    }

    public static void setCanceled(long downloadId, boolean isCanceled) {
        if (mDownloadCanceled == null) {
            mDownloadCanceled = new HashMap<>();
        }

        mDownloadCanceled.put(downloadId, isCanceled);
    }

    /**
     * Has the download been handled?
     * */
    public static boolean isHandled(DownloadContentObject object) {
        boolean result = false;
        if (mDownloadHandled != null) {
            // Looks up by the object's download id, the same key setHandle writes.
            Boolean savedResult = mDownloadHandled.get(object.getDownloadId());
            return savedResult != null && savedResult;
        }

        return result;
    }

    private static boolean isHandled(long downloadId) {
        boolean result = false;
        if (mDownloadHandled != null) {
            Boolean savedResult = mDownloadHandled.get(downloadId);
            return savedResult != null && savedResult;
        }

        return result;
    }

    private static boolean isValidated(long downloadId) {
        boolean result = false;
        if (mDownloadValid != null) {
            Boolean savedResult = mDownloadValid.get(downloadId);
            return savedResult != null && savedResult;
        }

        return result;
    }

    private static void setValidated(long downloadId) {
        if (mDownloadValid == null) {
            mDownloadValid = new HashMap<>();
        }

        mDownloadValid.put(downloadId, true);
    }

    public static void setHandle(DownloadContentObject object) {
        if (mDownloadHandled == null) {
            mDownloadHandled = new HashMap<>();
        }

        mDownloadHandled.put(object.getDownloadId(), true);
    }

    /**
     * Checking if request download id was actually downloaded properly
     *
     * @param requestId download id
     * @return true if input id was download properly
     */
    private synchronized boolean validDownload(long requestId) {
        Log.d("OnReceive", "Checking download status for id: " + requestId);

        //Verify if download is a success
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(requestId);
        Cursor cursor = mDownloadManager.query(query);

        // An empty cursor, meaning no row for this id, falls through to false without logging.
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Log.d("OnReceive", "File was downloaded properly.");
                setValidated(requestId);
                cursor.close();
                return true;
            } else {
                // The reason column is read only for the log line and does not affect the result.
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                Log.d("OnReceive", "Download not correct, status [" + status + "] reason [" + reason + "]");
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return false;
    }
}
