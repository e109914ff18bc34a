/*
 * Starts four category requests, one each for movies, shows, musics and photos. Each goes through
 * its own DataAccessLayer, with the activity passed as both constructor arguments, so every result
 * is handled by the activity.
 */
package unnamed;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

import java.util.HashMap;

public class LoadCategoriesRunnable implements Runnable {
    final TVMainActivity activity;
    public LoadCategoriesRunnable(TVMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh DataAccessLayer and map per request keeps each call's parameters separate;
        // category_type is the only key sent.
        final DataAccessLayer dataAccessLayer = new DataAccessLayer(this.activity, this.activity);
        final HashMap<String, String> moviesMap = new HashMap<String, String>();
        moviesMap.put("category_type", "movies");
        // The calls are issued in the order movies, shows, musics, photos, all with the same
        // WsTypeCategories type.
        dataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, moviesMap);
        final DataAccessLayer dataAccessLayer2 = new DataAccessLayer(this.activity, this.activity);
        final HashMap<String, String> showsMap = new HashMap<String, String>();
        showsMap.put("category_type", "shows");
        dataAccessLayer2.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, showsMap);
        final DataAccessLayer dataAccessLayer3 = new DataAccessLayer(this.activity, this.activity);
        final HashMap<String, String> musicsMap = new HashMap<String, String>();
        musicsMap.put("category_type", "musics");
        dataAccessLayer3.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, musicsMap);
        // Adding a content type means repeating this block with a new category_type value.
        final DataAccessLayer dataAccessLayer4 = new DataAccessLayer(this.activity, this.activity);
        final HashMap<String, String> photosMap = new HashMap<String, String>();
        photosMap.put("category_type", "photos");
        dataAccessLayer4.callGetWs(DataAccessLayer.WS_TYPE.WsTypeCategories, photosMap);
    }
}
