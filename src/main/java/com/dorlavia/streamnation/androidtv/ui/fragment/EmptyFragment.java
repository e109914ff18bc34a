/*
 * Placeholder fragment that shows a message chosen by home item type: TvShows and Musics get their
 * own strings, and other types keep the layout's text.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;

public class EmptyFragment extends Fragment {
	public CoreNationApp.HomeItemType mHomeItemType;

	public static EmptyFragment newInstance(CoreNationApp.HomeItemType type) {
		EmptyFragment emptyFragment = new EmptyFragment();
		// The type is set on the field and also saved in the arguments, because a fragment
		// recreated by the system keeps its arguments but not its fields.
		emptyFragment.mHomeItemType = type;
		Bundle args = new Bundle();
		args.putSerializable("home_item_type", type);
		emptyFragment.setArguments(args);
		return emptyFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(2130903265, container, false);
		TextView emptyTextView = (TextView) view.findViewById(2131821209);
		// Restores the type from the arguments only when the field is empty, as it is after
		// recreation.
		if (mHomeItemType == null && getArguments() != null) {
			mHomeItemType = (CoreNationApp.HomeItemType) getArguments().getSerializable("home_item_type");
		}
		if (mHomeItemType == CoreNationApp.HomeItemType.TvShows) {
			emptyTextView.setText(2131296516);
		} else if (mHomeItemType == CoreNationApp.HomeItemType.Musics) {
			emptyTextView.setText(2131296513);
		}

		return view;
	}
}
