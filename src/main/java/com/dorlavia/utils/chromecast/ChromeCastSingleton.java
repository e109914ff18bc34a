/*
 * Keeps one process-wide SNVideoCastManager, created on the first request from the app id string
 * resource, a controller class looked up by name and a fixed message namespace. Every later
 * request applies the video or non-video feature set again, turns on stop-on-disconnect and
 * remembers the mode so the one-argument overload can repeat it.
 */
package com.dorlavia.utils.chromecast;

import android.content.Context;
import com.dorlavia.streamnation.R;

public class ChromeCastSingleton {


	private static ChromeCastSingleton sInstance;
	private static SNVideoCastManager mCastMgr;

	public ChromeCastSingleton() {
		super();
	}

	public static ChromeCastSingleton sharedInstance(Context context){
		if(sInstance==null){
			sInstance=new ChromeCastSingleton();
		}
		return sInstance;
	}
	
	private static boolean mIsVideo;

	public static SNVideoCastManager getVideoCastManager(Context context){
		// Before any two-argument call mIsVideo is false, so this overload applies the non-video
		// features.
		return getVideoCastManager(context, mIsVideo);
	}
	
	public static SNVideoCastManager getVideoCastManager(Context context, boolean isVideo) {
		if(mCastMgr==null){
			try {
				// Getting the activity used in the Home
				Class controller = Class.forName("com.dorlavia.streamnation.activities.HomeActivity");
				mCastMgr=SNVideoCastManager.initialize(context, context.getString(R.string.chromecast_app_id),controller, "urn:x-cast:www.streamnation.com"); 
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		mIsVideo=isVideo;
	    if(isVideo){
	        mCastMgr.enableFeatures(14);
	    } else {
	        mCastMgr.enableFeatures(8);
	    }
	    mCastMgr.setStopOnDisconnect(true);
		return mCastMgr;
	}

	

}
