/*
 * Requests one page of music items for the artist adapter. It marks the adapter as loading, puts
 * the page number, a fixed page size of 24 and the adapter's filter into the adapter's lazily
 * created filter map, and issues a web-service call of the adapter's type.
 */
package unnamed;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayArtistAdapter;

import java.util.HashMap;

public class ArrayArtistLoadRunnable implements Runnable {
    final ArrayArtistAdapter adapter;
    public ArrayArtistLoadRunnable(ArrayArtistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.mIsLoading = true;
        final DataAccessLayer dataAccessLayer = new DataAccessLayer(this.adapter.mContext, this.adapter);
        // Created only once and then reused, so keys from earlier runs remain alongside the new
        // ones.
        if (this.adapter.filterMap == null) {
            this.adapter.filterMap = new HashMap<String, String>();
        }
        // Each run overwrites these two keys; mPage 2 sends page "2" with per_page "24".
        this.adapter.filterMap.put("page", String.valueOf(this.adapter.mPage));
        this.adapter.filterMap.put("per_page", String.valueOf(24));
        FilterUtils.addFilters(CoreNationApp.HomeItemType.Musics, this.adapter.filterMap, this.adapter.mFilter);
        dataAccessLayer.callGetWs(this.adapter.mWsType, this.adapter.filterMap);
    }
}
