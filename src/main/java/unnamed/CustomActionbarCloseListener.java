/*
 * Click listener that passes any click on its view to the fragment's onCloseClicked, whichever
 * view it is.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.content.CustomActionbarFragment;

public class CustomActionbarCloseListener implements View.OnClickListener {
    final CustomActionbarFragment fragment;

    public CustomActionbarCloseListener(CustomActionbarFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.onCloseClicked();
    }
}
