/*
 * Click listener that calls the login fragment's performLogin on every click, whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.connection.LoginFragment;

public class LoginClickListener implements View.OnClickListener {

  final LoginFragment fragment;

  public LoginClickListener(LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  public void onClick(View view) {
    fragment.performLogin();
  }
}
