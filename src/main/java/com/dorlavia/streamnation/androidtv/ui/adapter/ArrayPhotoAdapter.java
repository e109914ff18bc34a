package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.PhotoVideo;
import com.dorlavia.data.utils.Date;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.TimelineContainer;
import com.dorlavia.data.utils.TimelineHashMapContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import androidx.leanback.widget.Presenter;


/**
 * Photo row: shows 24 blank cells until the timeline response replaces them all, with no paging.
 */
public class ArrayPhotoAdapter extends ArrayCustomAdapter implements
		DataAccessLayerListener {
	private PhotoVideo mPhotoVideo;

	public ArrayPhotoAdapter(Presenter lConfig) {
		super(lConfig);
	}

	@Override
	public void init(Context pContext, WS_TYPE pWs_Type, Filter pFilter,
			int pPositionInParent,
			ArrayCustomAdapterInterface pArrayCustomAdapterInterface) {
		// This adapter is the listener, and onSuccessOnMainThread casts pOnBgResponse to the
		// TimelineHashMapContainer that onSuccessOnBg builds.
		DataAccessLayer dal = new DataAccessLayer(pContext, this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(1));
		// Matches the 24 blank cells added below, so the first page fills exactly the slots shown
		// while loading.
		params.put("per_page", String.valueOf(24));
		FilterUtils.addFilters(HomeItemType.Photos, params, pFilter);
		dal.callGetWs(pWs_Type, params);
		mPositionInParent = pPositionInParent;
		mArrayCustomAdapterInterface = pArrayCustomAdapterInterface;

		ArrayList<MediaContent> lMedicontents = new ArrayList<MediaContent>(
				24);
		for (int i = 0; i < 24; i++) {
			MediaContent lEmptyMc = new MediaContent();
			lMedicontents.add(lEmptyMc);
		}
		// Clearing first stops placeholders from piling up if init runs again.
		clear();
		addAll(0, lMedicontents);

	}

	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pResponse,
			Map<String, String> pParams, boolean pIsFromCache) {

		mPhotoVideo = (PhotoVideo) pResponse;

		// inside the photo object there are timeline containers which
		// contain a date as string and mediacontents as a list.
		// we extract them one by one, convert the date part to a
		// date object and add the mediacontents with their date
		// to the TimelineHashMapContainer

		int size = mPhotoVideo.getTimelineContainers().size();
		TimelineHashMapContainer lContentsHashList = new TimelineHashMapContainer();
		for (int i = 0; i < size; i++) {
			TimelineContainer lTC = mPhotoVideo
					.getTimelineContainers().get(i);

			// parsing from server date to Date Type object
			Date lSplittedDate = new Date();
			lSplittedDate.fromString(lTC.date);
			List<MediaContent> lMediaContents = new ArrayList<MediaContent>();
			// A timeline entry with null contents still adds its date, with an empty list.
			if (lTC != null && lTC.contents != null) {
				for (int j = 0; j < lTC.contents.size(); j++) {
					MediaContent rese = lTC.contents.get(j);
					lMediaContents.add(rese);
				}
			}

			// here mediacontents are related to a single date.
			// date and list of mediacontents are added into the container
			lContentsHashList.addAll(lSplittedDate, lMediaContents, true);

		}
		return lContentsHashList;
	}

	@Override
	public void onSuccessOnMainThread(WS_TYPE pWsType, Object pResponse,
			Object pOnBgResponse, boolean pIsFromCache) {

		TimelineHashMapContainer lNewData = (TimelineHashMapContainer) pOnBgResponse;
		// Every response, cached or not, replaces the whole list. The empty flag passed on is
		// always false here.
		clear();
		addAll(0, lNewData.getAllContents());

		if (mArrayCustomAdapterInterface != null) {
			mArrayCustomAdapterInterface.onDataLoaded(mPositionInParent,
					pIsFromCache, false);
		}
	}

	@Override
	public void onThreadFinished(WS_TYPE pWs_Type, Map<String, String> pParams,
			boolean pIsFromCache) {

	}

	/**
	 * On failure the blank cells stay in place.
	 */
	@Override
	public void onFail(WS_TYPE pWsType, VolleyError pError) {

	}

}
