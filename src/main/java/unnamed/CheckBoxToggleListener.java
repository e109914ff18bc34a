/*
 * Flips the captured checkbox whenever the view this listener is attached to is clicked;
 * setChecked in turn fires any checked-change listener on that box when the state changes.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.dorlavia.streamnation.adapters.FilterAdapter;

public class CheckBoxToggleListener implements View.OnClickListener {
    final FilterAdapter adapter;
    final CheckBox checkBox;

    public CheckBoxToggleListener(FilterAdapter adapter, CheckBox checkBox) {
        this.adapter = adapter;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
