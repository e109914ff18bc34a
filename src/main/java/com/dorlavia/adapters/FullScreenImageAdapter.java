/*
 * Pages full-screen media items in a ViewPager, building one FullScreenImageItem per position
 * either from a preloaded MediaContent list or from a bare array of ids. The ids array sets the
 * page count in both cases, and when contents are given it is taken from Content.getIds on that
 * list. The adapter also acts as each item's content listener and view-tap listener. It forwards
 * taps, player launches and loaded metadata to the hosting activity through a weak reference, and
 * only when the callback finds that activity alive and of the matching type.
 */
package com.dorlavia.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlavia.R;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.views.FullScreenImageItem;
import com.dorlavia.views.FullScreenImageItem.OnFullScreenContentListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import androidx.viewpager.widget.PagerAdapter;
import uk.co.senab.photoview.PhotoViewAttacher;


public class FullScreenImageAdapter extends PagerAdapter implements OnFullScreenContentListener, PhotoViewAttacher.OnViewTapListener {

	/**
	 * Held weakly so the adapter does not keep the activity alive; the listener callbacks check
	 * get() before using it.
	 */
	private WeakReference<Activity> mActivityWeakReference;
	private long[] mIds;
	/**
	 * Null when the adapter is built from ids alone; instantiateItem uses this to choose which
	 * FullScreenImageItem constructor to call.
	 */
	private ArrayList<MediaContent> mContents;

	public FullScreenImageAdapter(Activity a, long[] ids) {
		this.mActivityWeakReference = new WeakReference<Activity>(a);
		this.mIds = ids;
	}

	public FullScreenImageAdapter(Activity a, ArrayList<MediaContent> contents) {
		this.mActivityWeakReference = new WeakReference<Activity>(a);
		this.mContents = contents;
		this.mIds = Content.getIds(mContents);
	}

	@Override
	public int getCount() {
		return this.mIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FullScreenImageItem layout = null;
		if (mContents != null) {
			MediaContent c = mContents.get(position);
			// The item gets the application context, while this adapter serves as both its content
			// listener and its tap listener.
			layout = new FullScreenImageItem(mActivityWeakReference.get().getApplicationContext(), this, this, c);
		} else {
			long id = this.mIds[position];
			layout = new FullScreenImageItem(mActivityWeakReference.get().getApplicationContext(), this, this, id);
		}
		// The tag for position 3 is "FullScreenImageAdapter:3", so a page can be found again with
		// the same string getTag builds.
		layout.setTag(getTag(position));
		container.addView(layout);
		return layout;
	}

	/**
	 * -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged every page is destroyed and
	 * instantiated again.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Always report the item as gone so pages are recreated on refresh
		return -2;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

	public String getTag(int position) {
		return "FullScreenImageAdapter:" + position;
	}

	@Override
	public void showActionBar() {
		if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
			if (mActivityWeakReference.get() instanceof ContentPhotoActivity) {
				((ContentPhotoActivity) mActivityWeakReference.get()).showActionBar();
			}
		}
	}

	@Override
	public void launchPlayer(MediaContent c) {
		if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
			// A sliding-panel host pauses its own playback if it is playing and clears its
			// contents before the full player opens.
			if (mActivityWeakReference.get() instanceof SlidingPanelActivity) {
				SlidingPanelActivity sa = (SlidingPanelActivity) mActivityWeakReference.get();
				if (sa.isPlaying()) {
					sa.playPause();
				}
				sa.clearContents();
			}
			Intent intent = ExoPlayerActivity.getPlayerIntent(mActivityWeakReference.get(), c, c, true);
			mActivityWeakReference.get().startActivity(intent);
			// Must follow startActivity so the fade animations replace the default transition for
			// that launch.
			mActivityWeakReference.get().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	@Override
	public void onMetadataLoaded(MediaContent c) {
		if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
			if (mActivityWeakReference.get() instanceof ContentPhotoActivity) {
				((ContentPhotoActivity) mActivityWeakReference.get()).onMetadataLoaded(c);
			}
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// Any tap on the image asks a ContentPhotoActivity host to show its action bar; other
		// hosts ignore it.
		this.showActionBar();
	}
}
