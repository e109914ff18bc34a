package unnamed;

import android.content.Intent;
import android.view.View;

import com.dorlavia.streamnation.activities.FilterActivity;
import com.dorlavia.streamnation.fragments.ListViewBaseFragment;

/**
 * Action of the "nothing matches your filter" state of a list: opens the filter screen for the
 * fragment's section and screen.
 */
public class ListViewBaseFilterClickListener implements View.OnClickListener {

    final ListViewBaseFragment fragment;

    public ListViewBaseFilterClickListener(ListViewBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), FilterActivity.class);
        intent.putExtra("arg_home_type", fragment.mHomeItemType);
        intent.putExtra("arg_filter_screen", fragment.mFilterScreen);
        fragment.startActivity(intent);
    }
}
