/*
 * Android TV landing screen. Two buttons open LoginActivity in sign-in (MODE 1) or join (MODE 0)
 * mode over a background image view. onCreateView shuffles three drawable ids into resId, creates
 * a Handler and runs ChangeBg once. ChangeBg is built with this fragment and sits beside the
 * public mHandler, mImageView, resId and i fields. The static helpers cross-fade an ImageView to a
 * new image, and onDestroy removes pending ChangeBg callbacks from the handler.
 */
package com.dorlavia.streamnation.fragments.connection;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.LoginActivity;

import java.util.Random;

import unnamed.TVLandingBackgroundRunnable;

public class TVLandingFragment extends Fragment implements OnClickListener {

	//Init background image
	public Handler		mHandler;
	public ImageView	mImageView;
	/**
	 * This holds the three background drawable ids in shuffled order; i starts at 0.
	 */
	public int			resId[] = new int[3];
	public int			i = 0;
	
	public Runnable ChangeBg = new TVLandingBackgroundRunnable(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_landing_tv, container, false);

		view.findViewById(R.id.button_login).setOnClickListener(this);
		view.findViewById(R.id.landing_join).setOnClickListener(this);
		
		mImageView = (ImageView) view.findViewById(R.id.landing_background);
		resId[0] = R.drawable.landing_1;
		resId[1] = R.drawable.landing_2;
		resId[2] = R.drawable.landing_3;
		shuffleArray(resId);
		
		mHandler = new Handler();
		// ChangeBg runs once synchronously, only after mHandler and mImageView have been assigned
		// above.
		ChangeBg.run();
		return view;
	}
	
	/**
	 * With no current drawable, the new one is set directly. Otherwise a two-layer
	 * TransitionDrawable cross-fades from the old image to the new one over 1000 ms.
	 */
	public static void setImageDrawableWithFade(ImageView imageView, final Drawable newImage) {
	    Drawable oldImage = imageView.getDrawable();

	    // If there's an old image, do a crossfade, else just set the new image directly.
	    if (oldImage != null) {
	        Drawable[] arrayDrawable = new Drawable[] { oldImage, newImage };
	        TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
	        transitionDrawable.setCrossFadeEnabled(true);  // Will fade out the first drawable instead of under it.
	        imageView.setImageDrawable(transitionDrawable);
	        transitionDrawable.startTransition(1 * 1000);  // One second crossfade.
	    } else {
	        imageView.setImageDrawable(newImage);
	    }
	}

	public static void setImageBitmapWithFade(ImageView imageView, int picResId) {
	    Drawable oldImage = imageView.getDrawable();
	    Drawable newImage = imageView.getResources().getDrawable(picResId);
	    // If the current drawable is itself a transition from an earlier fade, its second layer
	    // (the image it faded to) becomes the start image. This keeps repeated fades from nesting
	    // one transition inside another.
	    if (oldImage instanceof TransitionDrawable) {
	        oldImage = ((TransitionDrawable) oldImage).getDrawable(1);
	    }

	    // If there's an old image, do a crossfade, else just set the new image directly.
	    if (oldImage != null) {
	        Drawable[] arrayDrawable = new Drawable[] { oldImage, newImage };
	        TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
	        transitionDrawable.setCrossFadeEnabled(true);  // Will fade out the first drawable instead of under it.
	        imageView.setImageDrawable(transitionDrawable);
	        transitionDrawable.startTransition(1 * 1000);  // One second crossfade.
	    } else {
	        imageView.setImageDrawable(newImage);
	    }
	}
	
	/**
	 * This is a Fisher–Yates shuffle: walking i down from the last index to 1 and swapping slot i
	 * with a random index in 0..i gives every order an equal chance. With 3 elements, i takes the
	 * values 2 then 1; arrays of length 0 or 1 are left unchanged.
	 */
	static void shuffleArray(int[] ar)
	  {
	    Random rnd = new Random();
	    for (int i = ar.length - 1; i > 0; i--)
	    {
	      int index = rnd.nextInt(i + 1);
	      // Simple swap
	      int a = ar[index];
	      ar[index] = ar[i];
	      ar[i] = a;
	    }
	  }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Focus starts on the join button, so D-pad navigation begins there.
		view.findViewById(R.id.landing_join).requestFocus();
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		if (v.getId() == R.id.button_login)
			intent.putExtra("MODE", 1);
		else if (v.getId() == R.id.landing_join)
			intent.putExtra("MODE", 0);
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// Removing pending ChangeBg posts stops the runnable from running after the fragment is
		// destroyed.
		if (mHandler != null)
			mHandler.removeCallbacks(ChangeBg);

		super.onDestroy();
	}
	
}
