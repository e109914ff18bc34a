/*
 * Worker thread with two modes, picked by whether a DownloadBitmapAction was given. Without one,
 * it resolves a thumbnail for the content; if no stored file exists yet, it downloads the
 * thumbnail, blurs or center-crops it, and stores it through ImageHelper. With SAVE it writes a
 * photo into Pictures/streamnation and asks the media scanner to index it. With any other action
 * it keeps the bitmap in a static map by content id, which getBitmap reads until releaseBitmap
 * drops it. Every run ends by sending what=0 with the content to the handler, unless interrupt has
 * dropped the handler.
 */
package com.dorlavia.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Content.ItemType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.utils.DownloadBitmapService.DownloadBitmapAction;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import unnamed.ThumbIdPair;

public class DownloadBitmapThread extends Thread{

	/**
	 * The handler which will manage the end of the process.
	 */
	private volatile Handler mHandler;
	/**
	 * The current content object which should be download.
	 */
	private Object mCurrentContent;
	/**
	 * The current action to perform for this content.
	 */
	private DownloadBitmapAction mAction;

	/**
	 * Boolean value which check if we should blur the image or not.
	 */
	private boolean mShouldBlur;

	/**
	 * The current user profile.
	 */
	private String mProfile;

	private boolean mSaveAndDiscover;
	
	/**
	 * Bitmaps kept for printing, held until releaseBitmap drops them.
	 */
	private static HashMap<Long, Bitmap> mCurrentBitmapDownloaded = new HashMap<>();

	public DownloadBitmapThread(Handler handler, Object contentToDownload, boolean shouldBlur){
		mHandler = handler;
		mCurrentContent = contentToDownload;
		mShouldBlur = shouldBlur;
	}

	/**
	 * Like the three-argument form, but the profile is passed on to ImageHelper.getThumb; the
	 * other form leaves it null.
	 */
	public DownloadBitmapThread(Handler handler, Object contentToDownload, boolean shouldBlur, String profile){
		mHandler = handler;
		mCurrentContent = contentToDownload;
		mShouldBlur = shouldBlur;
		mProfile = profile;
	}
	
	/**
	 * Only this constructor sets an action, so only it reaches the save or print branch.
	 */
	public DownloadBitmapThread(Handler handler, MediaContent contentToDownload, DownloadBitmapAction action){
		mHandler = handler;
		mAction = action;
		mCurrentContent = contentToDownload;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		if(mAction == null){
			ThumbIdPair pair = ImageHelper.getThumb(mCurrentContent, mProfile);
			Thumb thumb = (Thumb) pair.thumb;
			long contentId = (Long) pair.id;
			if(thumb != null){
				// A stored copy for this id and blur setting means nothing is downloaded.
				if(!ImageHelper.fileExist(CoreNationApp.getInstance().getApplicationContext(), contentId, mShouldBlur)){
					Bitmap bitmap = ImageHelper.getBitmapFromURL(thumb.getUri());
					if(bitmap != null){
						bitmap = mShouldBlur ? ImageHelper.getBlurredBitmap(bitmap, CoreNationApp.getInstance().getApplicationContext()) : ImageHelper.scaleCenterCrop(bitmap, CoreNationApp.getInstance().getApplicationContext());
						ImageHelper.saveImage(CoreNationApp.getInstance().getApplicationContext(), contentId, bitmap, mShouldBlur);
					}
				}
			}
		}else{
			File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "streamnation");
			if(!file.exists()){
				file.mkdirs();
			}
			MediaContent mediaContent = (MediaContent) mCurrentContent;
			File mediaLocalFile = new File(file, mediaContent.getTitle());
			boolean inFolder = isInsideFolder(file, mediaContent.getTitle());
			Bitmap bitmap;
			// Save the bitmap on the storage.
			if(mAction == DownloadBitmapAction.SAVE){
				// An existing file is never overwritten, and only photos are saved, using the
				// thumbnail tagged "native".
				if(inFolder && !mediaLocalFile.exists() && mediaContent.getItemType() == ItemType.Photo){
					bitmap = ImageHelper.getBitmapFromURL(ContentUtils.getThumb(mediaContent.getThumbnails(), "native").getUri());
					if(bitmap != null){
						ImageHelper.saveImage(mediaLocalFile.getAbsolutePath(), bitmap);
						galleryAddMedia(mediaLocalFile);
					}
				}
			}else{
				// Keep the bitmap in memory, from the local file if it exists.
				if(!inFolder || !mediaLocalFile.exists()){
					bitmap = ImageHelper.getBitmapFromURL(ContentUtils.getThumb(mediaContent.getThumbnails(), "native").getUri());
				}else{
					bitmap = BitmapFactory.decodeFile(mediaLocalFile.getAbsolutePath());
				}
				if(bitmap != null){
					mCurrentBitmapDownloaded.put(((MediaContent)mCurrentContent).getId(), bitmap);
				}
			}
		}
		// Read once into a local, so the handler cannot turn null between the check and the send.
		Handler handler = mHandler;
		if(handler != null){
			// Sent whether or not a bitmap was obtained, so the receiver learns the item ended
			// either way.
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = mCurrentContent;
			handler.sendMessage(msg);
		}
		super.run();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#interrupt()
	 */
	@Override
	public void interrupt() {
		if(mCurrentBitmapDownloaded != null){
			// The map is static, so this drops the kept bitmaps of every thread, not just this
			// one.
			mCurrentBitmapDownloaded.clear();
		}
		if(mHandler != null){
			mHandler = null;
		}
		super.interrupt();
	}
	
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

	/**
	 * Ids of zero or below are ignored here and in getBitmap.
	 */
	public static void releaseBitmap(long id){
		if(mCurrentBitmapDownloaded != null && id > 0 && mCurrentBitmapDownloaded.containsKey(id)){
			mCurrentBitmapDownloaded.remove(id);
		}
	}
	
	public static Bitmap getBitmap(long id){
		return (mCurrentBitmapDownloaded != null && id > 0 && mCurrentBitmapDownloaded.containsKey(id))
					?	mCurrentBitmapDownloaded.get(id)
					:	null;
	}
	
	/**
     * Add the picture to the gallery through a media scanner broadcast.
     */
    private void galleryAddMedia(File file){
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        CoreNationApp.getInstance().sendBroadcast(mediaScanIntent);

    }
}
