/*
 * Starts login from the keyboard: performLogin runs for the go, search, send, next and done
 * actions, and also for action id 1 when no key event is given.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorlavia.streamnation.fragments.connection.LoginFragment;

public class LoginEditorActionListener implements TextView.OnEditorActionListener {

  final LoginFragment fragment;

  public LoginEditorActionListener(LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

    // This check is separate from the switch, so it does not affect the return value.
    if ((event == null) && (actionId == 1)) {
      fragment.performLogin();
    }

    boolean ret  = false;
    switch (actionId) {
      case EditorInfo.IME_ACTION_GO:
      case EditorInfo.IME_ACTION_SEARCH:
      case EditorInfo.IME_ACTION_SEND:
      case EditorInfo.IME_ACTION_NEXT:
      case EditorInfo.IME_ACTION_DONE:
        // These cases fall through to the default break, and ret becomes true only for them,
        // marking the action as handled.
        fragment.performLogin();
        ret = true;
      default:
        break;
    }

    return ret;
  }

}
