/*
 * Phone landing screen: an onboarding ViewPager with four dot indicators, plus two buttons that
 * open LoginActivity in sign-in or join mode. onCreateView wires the pager to an
 * OnboardingPagerAdapter with this fragment as page listener, builds the indicator list in page
 * order, and tags the first page. Each page selection resets every dot, highlights the dot at the
 * selected index and sends an analytics event with the 1-based page number.
 */
package com.dorlavia.streamnation.fragments.connection;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.utils.MixpanelUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OnboardingPagerAdapter;

public class LandingFragment extends Fragment implements ViewPager.OnPageChangeListener, OnClickListener {

	private ViewPager				mViewPager;
	private OnboardingPagerAdapter	mLandingAdapter;
	private View					indicatorOne;
	private View					indicatorTwo;
	private View					indicatorThree;
	private View					indicatorFour;
	/**
	 * The indicators are kept in page order so a pager position indexes straight into this list. A
	 * position of 4 or more would make get(position) throw IndexOutOfBoundsException.
	 */
	private ArrayList<View>			mIndicators;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_landing, container, false);
		view.findViewById(R.id.button_login).setOnClickListener(this);
		view.findViewById(R.id.landing_join).setOnClickListener(this);

		indicatorOne = view.findViewById(R.id.indicator_1);
		indicatorTwo = view.findViewById(R.id.indicator_2);
		indicatorThree = view.findViewById(R.id.indicator_3);
		indicatorFour = view.findViewById(R.id.indicator_4);
		mViewPager = (ViewPager) view.findViewById(R.id.onboarding_pager);
		mLandingAdapter = new OnboardingPagerAdapter(getActivity().getApplicationContext());
		mViewPager.setAdapter(mLandingAdapter);
		mViewPager.setOnPageChangeListener(this);

		// Create an ArrayList to use to change indication
		mIndicators = new ArrayList<View>(4);
		mIndicators.add(indicatorOne);
		mIndicators.add(indicatorTwo);
		mIndicators.add(indicatorThree);
		mIndicators.add(indicatorFour);
		// The first page is tagged by hand as 1 because the page-change listener does not fire for
		// the page shown when the pager first appears.
		tagPage(1);

		return view;
	}
	
	
	/**
	 * Page numbers are 1-based, so position 0 is sent as "Page": 1. A JSONException from put is
	 * only printed, which drops that event without touching the UI.
	 */
	private void tagPage(int position) {
		try {
			JSONObject properties = new JSONObject();
			properties.put("Page", position);
			MixpanelUtils.getInstance().tagEvent("Service Presentation Page", properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Every dot is cleared first so exactly one is highlighted afterwards. For example, moving
		// from the second to the third page resets index 1 and then focuses index 2.
		for (View indicator : mIndicators) {
			// Unselect all pages
			indicator.setBackgroundResource(R.drawable.ic_page_indicator);
		}

		tagPage(position+1);
		// Select the correct page
		mIndicators.get(position).setBackgroundResource(R.drawable.ic_page_indicator_focused);
	}

	@Override
	public void onClick(View v) {
		// MODE 1 means sign-in and 0 means join, matching how LoginFragment reads the extra with a
		// default of 1. A click from any other view starts LoginActivity with no extra, which
		// LoginFragment treats as sign-in.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		if (v.getId() == R.id.button_login)
			intent.putExtra("MODE", 1);
		else if (v.getId() == R.id.landing_join)
			intent.putExtra("MODE", 0);
		startActivity(intent);
	}
}
