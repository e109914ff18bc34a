/*
 * Listens for DownloadManager completion broadcasts and hands only downloads enqueued by
 * DownloadBitmapService.downloadVideo to a PersonalVideoDownloadTask. The task runs on the thread
 * pool, so several can run in parallel instead of one after another.
 */
package com.dorlavia.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorlavia.data.model.DownloadContentObject;

import java.util.HashMap;

import unnamed.PersonalVideoDownloadTask;

public class DownloadVideoPersoReceiver extends BroadcastReceiver {

	/**
	 * Download ids marked by setHandle and read by isHandled.
	 */
	private static HashMap<Long, Boolean> mDownloadHandled = new HashMap<>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
			long enqId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if(DownloadBitmapService.isPersonnalDownload(enqId)){
				// The completion intent itself is passed as the task's parameter.
				new PersonalVideoDownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
			}
		}
	}
	
	public static boolean isHandled(long enqId){
		Boolean ret;
		if(mDownloadHandled != null){
			ret = mDownloadHandled.get(enqId);
			// An id that was never marked reads as false.
			return ret != null && ret;
		}else{
			return false;
		}
	}
	
	private static void setHandle(DownloadContentObject downloadId){
		if(mDownloadHandled == null){
			mDownloadHandled = new HashMap<>();
		}
		mDownloadHandled.put(downloadId.getDownloadId(), true);
	}

}
