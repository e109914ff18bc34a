/*
 * Editor-action listener that calls the reset-password fragment's resetPassword when the
 * keyboard's done action is pressed in the attached field.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlavia.streamnation.fragments.connection.ResetPasswordFragment;

public class ResetPasswordEditorListener implements TextView.OnEditorActionListener {
  final ResetPasswordFragment fragment;

  public ResetPasswordEditorListener(ResetPasswordFragment resetPasswordFragment) {
    this.fragment = resetPasswordFragment;
  }

  public boolean onEditorAction(TextView textView,
      int actionId, KeyEvent event) {
    boolean ret = false;
    switch (actionId) {
      // Only IME_ACTION_DONE resets and returns true; any other id returns false, so default handling
      // continues.
      case EditorInfo.IME_ACTION_DONE:
        this.fragment.resetPassword();
        ret = true;
      // The done case falls through to this break, and no other action id reaches resetPassword.
      default:
        break;
    }

    return ret;
  }
}
