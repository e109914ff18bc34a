/*
 * Requests the category lists for movies, shows, musics and photos, one web-service call each,
 * passing the login fragment to every data-access object. Before any call is made, it sets the
 * fragment's requested count to 4 and its received count to 0.
 */
package unnamed;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.streamnation.fragments.connection.LoginFragment;

import java.util.HashMap;

public class LoginCategoriesRunnable implements Runnable {

  final LoginFragment fragment;

  public LoginCategoriesRunnable(LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  public void run() {

    // The 4 matches the four requests below, so adding or removing a category type means changing
    // it too.
    fragment.requestedCategories = 4;
    fragment.receivedCategories = 0;

    // Each request gets its own data-access object and parameter map, differing only in the
    // category_type value.
    DataAccessLayer dataAccessLayer1 = new DataAccessLayer(fragment.getActivity(), fragment);
    HashMap<String,String> params1 = new HashMap<String,String>();
    params1.put("category_type", "movies");
    dataAccessLayer1.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, params1);

    DataAccessLayer dataAccessLayer2 = new DataAccessLayer(fragment.getActivity(), fragment);
    HashMap<String,String> params2 = new HashMap<String,String>();
    params2.put("category_type", "shows");
    dataAccessLayer2.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, params2);

    DataAccessLayer dataAccessLayer3 = new DataAccessLayer(fragment.getActivity(), fragment);
    HashMap<String,String> params3 = new HashMap<String,String>();
    params3.put("category_type", "musics");
    dataAccessLayer3.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, params3);

    DataAccessLayer dataAccessLayer4 = new DataAccessLayer(fragment.getActivity(), fragment);
    HashMap<String,String> params4 = new HashMap<String,String>();
    params4.put("category_type", "photos");
    dataAccessLayer4.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, params4);
  }
}
