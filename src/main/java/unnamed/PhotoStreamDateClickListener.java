/*
 * When a date is tapped in the photo stream's date list, marks it selected in the dates adapter
 * and reloads the stream for that date's item; taps are ignored while no dates adapter exists.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.dorlavia.streamnation.fragments.PhotoStreamFragment;

public class PhotoStreamDateClickListener implements AdapterView.OnItemClickListener {
  final PhotoStreamFragment fragment;

  public PhotoStreamDateClickListener(PhotoStreamFragment photoStreamFragment) {
    this.fragment = photoStreamFragment;
  }

  public void onItemClick(AdapterView<?> parent, View view,
      int position, long id) {
    if (this.fragment.mDatesAdapter != null) {
      this.fragment.mDatesAdapter.setItemSelected(position);
      this.fragment.reloadWithDate(this.fragment.mDatesAdapter.getItem(position));
    }
  }
}
