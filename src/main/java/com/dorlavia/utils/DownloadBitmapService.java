/*
 * Started service that works through a shared static queue of media items, one at a time. Each
 * start intent carries a MediaContent and a save or print action; the item is put at the head of
 * the queue, its action is stored by content id, and the next item is started if none is running.
 * Videos go out as a content-URL request through the app request queue, while other items go to a
 * DownloadBitmapThread that messages a BitmapDownloadHandler when done. processBitmap must then be
 * called to drop the finished item and move on. downloadVideo hands a file to the system
 * DownloadManager and records its id for the completion receiver.
 */
package com.dorlavia.utils;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.URLManager;
import com.dorlavia.data.StreamNationRequest;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.SettingsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.BitmapDownloadHandler;
import unnamed.VideoRequestErrorListener;
import unnamed.VideoRequestSuccessListener;

public class DownloadBitmapService extends Service {
	/**
	 * The downloadBitmap service actions.
	 */
	public enum DownloadBitmapAction {
		SAVE,
		PRINT;
	}

	/**
	 * The Intent param extra to define the ContentMedia to save.
	 */
	public static final String CONTENT_TO_SAVE = "CONTENT_TO_SAVE";

	/**
	 * define the the service need to save the media or try to print it.
	 */
	public static final String ACTION_TO_PERFORM = "ACTION_TO_PERFORM";

	/**
	 * The list of the contents to save.
	 */
	private static ArrayList<MediaContent> mContentsToSave = new ArrayList<>();
	/**
	 * The list of the actions to perform per contents.
	 */
	private static HashMap<Long, DownloadBitmapAction> mActionsToPerform = new HashMap<>();

	/**
	 * Download ids enqueued by downloadVideo; only true is ever stored, and isPersonnalDownload
	 * reads it.
	 */
	private static HashMap<Long, Boolean> mEnqueuedPersonalVideos = new HashMap<>();
	
	/**
	 * Item being processed; while it is non-null, downloadNextContent starts nothing, so the queue
	 * waits for processBitmap.
	 */
	private static MediaContent mCurrentContent = null;
	
	private DownloadManager mDownloadManager;
	
	private DownloadVideoPersoReceiver mDownloadReceiver;
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(mContentsToSave == null){
			mContentsToSave = new ArrayList<>();
			mActionsToPerform = new HashMap<>();
		}
		MediaContent currentContent = (MediaContent) intent.getSerializableExtra(CONTENT_TO_SAVE);
		// Inserted at the front: with A running and B then C arriving, the queue is [C, B, A] and
		// C is picked after A finishes.
		mContentsToSave.add(0, currentContent);
		DownloadBitmapAction action = (DownloadBitmapAction) intent.getSerializableExtra(ACTION_TO_PERFORM);
		mActionsToPerform.put(currentContent.getId(), action);
		downloadNextContent();
		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}

	private void downloadNextContent(){
		if(mCurrentContent == null && mContentsToSave != null && mContentsToSave.size() != 0){
			mCurrentContent = mContentsToSave.get(0);
			if(mCurrentContent != null && mCurrentContent.getItemType() == Content.ItemType.Video){
				String url = URLManager.getContentUrl(getApplicationContext(), mCurrentContent.getId());
				StreamNationRequest request = new StreamNationRequest(url, null, new VideoRequestSuccessListener(this), new VideoRequestErrorListener(this), getString(R.string.login));
				CoreNationApp.getInstance().addToRequestQueue(request);
			}else{
				new DownloadBitmapThread(new BitmapDownloadHandler(this, null), mCurrentContent, mActionsToPerform.get(mCurrentContent.getId())).start();
			}
		}
	}
	
	public final void downloadVideo(MediaContent mediaContent){
		if(mediaContent.getDownloadObject() != null && mediaContent.getDownloadObject().getUri() != null && !mediaContent.getDownloadObject().getUri().isEmpty()
				&& isInsideFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/streamnation"), mediaContent.getTitle())){
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mediaContent.getDownloadObject().getUri()));
			request.setTitle(mediaContent.getTitle());
			request.setVisibleInDownloadsUi(true);
			// Android 10 and later only take one of the standard public folders here.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "streamnation/" + mediaContent.getTitle());
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			// With the setting off, mobile and Wi-Fi are allowed; with it on, the download is
			// restricted to Wi-Fi.
			if(!SettingsUtils.sharedInstance(getApplicationContext()).getDownloadWifi(getApplicationContext())){
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			}else{
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
			}
			
			mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			// One completion receiver serves every download of this service.
			if(mDownloadReceiver == null){
				mDownloadReceiver = new DownloadVideoPersoReceiver();
				registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
			long enqId = mDownloadManager.enqueue(request);
			mEnqueuedPersonalVideos.put(enqId, true);
		}
	}
	
	/**
	 * Both paths are resolved canonically, so a title like "../x" fails; the added separator stops
	 * a sibling such as "streamnation2" from passing as inside "streamnation".
	 */
	private static boolean isInsideFolder(File folder, String name){
		if(name == null){
			return false;
		}
		try{
			return new File(folder, name).getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	public final void processBitmap(){
		// Does nothing when no item is current, so an extra call cannot advance the queue twice.
		if(mCurrentContent != null){
			// Remove the processed bitmap from the queue.
			mContentsToSave.remove(mCurrentContent);
			// Remove the action for this content.
			mActionsToPerform.remove(mCurrentContent.getId());
			// Put the object to null for processed bitmap.
			mCurrentContent = null;
			// Download next media.
			downloadNextContent();
		}
	}
	
	public static boolean isPersonnalDownload(long enqId){
		if(mEnqueuedPersonalVideos != null && mEnqueuedPersonalVideos.get(enqId) != null){
			return mEnqueuedPersonalVideos.get(enqId);
		}else{
			return false;
		}
	}
}
