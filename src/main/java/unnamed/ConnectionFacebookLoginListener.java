/*
 * Click listener that hands every click to the connection fragment's performFacebookLogin,
 * whatever view was clicked.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.fragments.connection.ConnectionFragment;

public class ConnectionFacebookLoginListener implements View.OnClickListener {

  final ConnectionFragment fragment;

  public ConnectionFacebookLoginListener(ConnectionFragment connectionFragment) {
    this.fragment = connectionFragment;
  }

  public void onClick(View view) {
    this.fragment.performFacebookLogin();
  }
}
