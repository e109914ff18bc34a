/*
 * Base for the app's leanback grid screens: onCreate calls setupFragment, subclasses create
 * mAdapter and then call this class's version, which builds a VerticalGridPresenter of NUM_COLUMNS
 * columns and installs the adapter. onAttach takes the background and header listeners from the
 * host activity when it implements them. getSelectedPosition reads the leanback class's private
 * selected position by reflection.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.app.Activity;
import android.os.Bundle;

import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.androidtv.ui.OnChangeBackgroundInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;

import java.lang.reflect.Field;
import androidx.leanback.widget.VerticalGridPresenter;


public class VerticalGridFragment extends androidx.leanback.app.VerticalGridFragment {

    public ArrayCustomAdapter mAdapter;

    /**
     * Static, so a subclass assigning it changes the column count for every grid set up
     * afterwards.
     */
    public static int NUM_COLUMNS = 6;

    public VerticalGridFragmentPositionListener mVerticalGridFragmentPositionListener;

    public int mLastSelectedPosition;

    protected Filter mFilter;

    protected OnChangeBackgroundInterface mOnChangeBackgroundInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface throws ClassCastException, which is
            // caught; the field then stays null, which is why every caller checks it.
            mOnChangeBackgroundInterface = ((OnChangeBackgroundInterface) activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mVerticalGridFragmentPositionListener = (VerticalGridFragmentPositionListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses read mFilter when building their adapter in setupFragment, so this must run
     * before onCreate; a later call only changes this field.
     */
    public void setFilter(Filter filter) {
        this.mFilter = filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupFragment runs in onCreate, before onActivityCreated, so subclasses can rely on
        // mAdapter existing there.
        setupFragment();
    }

    /**
     * Requires mAdapter to be set by the subclass first; a null adapter fails at addExtraCell.
     */
    protected void setupFragment() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        setGridPresenter(gridPresenter);

        mAdapter.addExtraCell(false);

        setAdapter(mAdapter);
    }

    protected int mSelectedPosition;

    // Reads the selected position kept privately by the leanback base class.
    public int getSelectedPosition() {
        try {
            // Looks up the field on the leanback class itself by name, since this class's own
            // mSelectedPosition would otherwise shadow it; getActivity must be non-null here.
            final Field declaredField = getActivity().getClassLoader().loadClass("androidx.leanback.app.VerticalGridFragment").getDeclaredField("mSelectedPosition");
            declaredField.setAccessible(true);
            mSelectedPosition = declaredField.getInt(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // On any caught exception the last value read, initially 0, is returned.
        return mSelectedPosition ;
    }

    /**
     * Implemented by host activities; onAttach stores it when the cast succeeds.
     */
    public interface VerticalGridFragmentPositionListener {
        void showHeader(boolean direction);
    }
}
