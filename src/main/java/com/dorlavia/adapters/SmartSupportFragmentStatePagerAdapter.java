/*
 * Keeps a position-to-fragment map of the live pages of a FragmentStatePagerAdapter, filled in
 * instantiateItem and emptied in destroyItem. Fragments are held by plain references for as long
 * as their position stays registered.
 */
package com.dorlavia.adapters;

import androidx.fragment.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;


public abstract class SmartSupportFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	public SmartSupportFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment)super.instantiateItem(container, position);
		// Stored after super creates or restores the fragment, so the map holds the instance that
		// is actually shown.
		registeredFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position) {
		// Null when no fragment is registered at that position.
		return registeredFragments.get(position);
	}

	public SparseArray<Fragment> getAllRegisteredFragments() {
		// Returns the live map itself, so changes a caller makes alter what getRegisteredFragment
		// sees.
		return this.registeredFragments;
	}
	
	public void clear() {
		if(registeredFragments != null) {
			// Forgets the entries without removing the fragments from the FragmentManager.
			registeredFragments.clear();
		}
	}
}
