package unnamed;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;

import java.util.HashMap;

public class MusicPageLoader implements Runnable {

	final ArrayTracksAdapter adapter;

	public MusicPageLoader(ArrayTracksAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.mIsLoading = true;
		DataAccessLayer dataaccess = new DataAccessLayer(adapter.mContext, adapter);
		// The map lives on the adapter and is reused across pages, so the page and per_page values
		// are overwritten on each run while other keys stay.
		if (adapter.filterMap == null) {
			adapter.filterMap = new HashMap<String, String>();
		}
		adapter.filterMap.put("page", String.valueOf(adapter.mPage));
		adapter.filterMap.put("per_page", String.valueOf(24));
		FilterUtils.addFilters(CoreNationApp.HomeItemType.Musics, adapter.filterMap, adapter.mFilter);
		dataaccess.callGetWs(adapter.mWsType, adapter.filterMap);
	}
}
