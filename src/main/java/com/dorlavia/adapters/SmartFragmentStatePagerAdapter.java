/*
 * Fragment state pager that remembers the fragment created for each position so callers can reach
 * live pages. Entries are added in instantiateItem and dropped in destroyItem. Each is held
 * through a WeakReference, so the map itself never keeps a fragment alive.
 */
package com.dorlavia.adapters;

import androidx.fragment.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;


public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private SparseArray<WeakReference<Fragment>> registeredFragments = new SparseArray<WeakReference<Fragment>>();

	public SmartFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Registered after super returns, so the map holds whatever fragment super created or
		// restored for that position.
		registeredFragments.put(position, new WeakReference<Fragment>(fragment));
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed before super tears the fragment down, so lookups stop returning it.
		registeredFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getRegisteredFragment(int position) {
		// Null when the position was never registered or was destroyed, or when its fragment has
		// been collected.
		return registeredFragments != null && registeredFragments.get(position) != null ? registeredFragments.get(position).get() : null;
	}
	
	public void clear() {
		if(registeredFragments != null) {
			// Only forgets the references; the fragments themselves stay with the FragmentManager.
			registeredFragments.clear();
		}
	}
}
