/*
 * Reacts to selections in a DialogHomeView's language chooser by restyling the chooser and, for
 * later positions, moving focus.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.dorlavia.views.dialog.DialogHomeView;
import com.dorlavia.streamnation.R;

public class DialogLanguageSelectListener implements AdapterView.OnItemSelectedListener {

    final DialogHomeView dialog;

    public DialogLanguageSelectListener(DialogHomeView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("DialogHomeView", "onItemSelected " + position);

        // Position 0 keeps the input-style background and leaves focus where it is. Any other
        // position switches to the borderless button background and moves focus to the dialog's
        // list.
        if (position == 0){
            dialog.mLanguageChooser.setBackgroundResource(R.drawable.login_input_bg);
        } else {
            dialog.mLanguageChooser.setBackgroundResource(R.drawable.login_button_selector_noborder);
            dialog.mListView.requestFocus();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
