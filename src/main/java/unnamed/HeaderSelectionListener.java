package unnamed;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.streamnation.androidtv.ui.fragment.CustomHeadersFragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;

public class HeaderSelectionListener extends OnChildViewHolderSelectedListener {

	final CustomHeadersFragment headersFragment;

	public HeaderSelectionListener(CustomHeadersFragment headersFragment) {
		this.headersFragment = headersFragment;
	}

	@Override
	public void onChildViewHolderSelected(
			RecyclerView parent,
			RecyclerView.ViewHolder child,
			int position,
			int subposition) {
		// The fragment is updated first, and then the default listener behaviour runs.
		headersFragment.updateSelectedFragment(position);
		super.onChildViewHolderSelected(parent, child, position, subposition);
	}
}
