/*
 * Base for the paged rows: it holds the state that the album, artist and movie adapters read and
 * write, such as context, request type, filter or filter map, current page, loading and
 * end-of-paging flags, and the listener told when data loads. The two init overloads store that
 * setup, and subclasses run them before starting their own loads. destroy and loadMore are hooks
 * here: one does nothing, the other logs, and subclasses extend both.
 */
package com.dorlavia.streamnation.androidtv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.utils.Filter;

import java.util.Map;

import unnamed.ObjectListAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public class ArrayCustomAdapter extends ObjectListAdapter
{
    public Context mContext;
    public WS_TYPE mWsType;
    public Filter   mFilter;
    public Map<String, String> filterMap;
    /**
     * Pages count from 1; subclasses raise it before each loadMore request and lower it on
     * failure, never below 1.
     */
    public int      mPage = 1;
    protected int   mPositionInParent;
    protected ArrayCustomAdapterInterface mArrayCustomAdapterInterface;
    /**
     * new Handler() binds to the Looper of the thread that builds the adapter; subclasses post
     * delayed loads on it.
     */
    protected Handler mHandler = new Handler();
    protected boolean mNoMorePage;
    public boolean mIsLoading;
    protected   boolean mExtraCell;

    /**
     * Page size used to build placeholders: PER_PAGE blank cells plus one more.
     */
    protected final static int PER_PAGE = 24;


    public ArrayCustomAdapter() { }

    public ArrayCustomAdapter(Presenter config) {
        super(config);
    }

    public ArrayCustomAdapter(PresenterSelector adapterSource) {
        super(adapterSource);
    }

    public void setPositionInParent(int positionInParent) {
        mPositionInParent = positionInParent;
    }

    public void addExtraCell(boolean extraCell)
    {
        mExtraCell = extraCell;
    }

    /**
     * Stores the row's position along with the filter; subclasses use that position to delay their
     * first load.
     */
    public void init(Context context, WS_TYPE wsType, Filter filter, int positionInParent, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        mContext = context;
        mWsType = wsType;
        mFilter = filter;
        mPositionInParent = positionInParent;
        mArrayCustomAdapterInterface = arrayAdapterInterface;
    }

    /**
     * Leaves mFilter and mPositionInParent unchanged, so a row set up this way keeps its default
     * position 0 unless setPositionInParent is called.
     */
    public void init(Context context, WS_TYPE wsType, Map<String, String> filterMap, ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        mContext = context;
        mWsType = wsType;
        this.filterMap = filterMap;
        mArrayCustomAdapterInterface = arrayAdapterInterface;
    }

    public void setArrayCustomAdapterInterface (ArrayCustomAdapterInterface arrayAdapterInterface)
    {
        mArrayCustomAdapterInterface = arrayAdapterInterface;
    }

    public void destroy() {
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void loadMore()
    {
        Log.d("ArrayCustomAdapter", "loadMore ");
    }

    /**
     * Called by the subclasses after each main-thread result with the row's position, whether the
     * data came from cache, and whether the held list is empty.
     */
    public interface ArrayCustomAdapterInterface
    {
        /**
         *
         * Will be called by the associated adapter
         *
         * @param fromCache
         *it's a cached result
         */
        void onDataLoaded(int position, boolean fromCache, boolean empty);
    }
}
