/*
 * Leanback headers column built from the activity's fragment map, with one header row per fragment
 * and each row's inner adapter holding that single fragment. The rows are rebuilt when the
 * music-playing flag changes, which changes the title and home item type each position maps to.
 * updateSelectedFragment turns a position into the static TVMainActivity.sHomeItemType and hands
 * that row's fragment to the activity. Custom padding keeps the column roughly vertically centred
 * and 128dp wide.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.HeadersFragment;
import androidx.leanback.widget.VerticalGridView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.streamnation.androidtv.Utils;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.presenter.HeaderItemPresenter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import unnamed.HeaderSelectionListener;
import unnamed.ObjectListAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.SinglePresenterSelector;

public class CustomHeadersFragment extends HeadersFragment {

    /**
     * Created with this fragment and attached to the activity's grid in setListener, which each
     * header rebuild calls again.
     */
    OnChildViewHolderSelectedListener onChildViewHolderSelectedListener = new HeaderSelectionListener(this);

    private boolean isPlayingMusic;
    private ObjectListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the rows with no preselection and then sizes the column; setCustomPadding reads
        // adapter, so it must run after the first build.
        setHeaderAdapter(0);
        setCustomPadding();
        customSetBackground(android.R.color.transparent);
    }

    public void setListener() {
        VerticalGridView grid = ((TVMainActivity) getActivity()).getVerticalGridView(this);
        if (grid != null ) {
            grid.setOnChildViewHolderSelectedListener(onChildViewHolderSelectedListener);
            grid.setPadding(0, 0, 0, 0);
        }
    }

    public void setIsPlayingMusic(boolean isPlayingMusic, int position) {
        // Rebuilds when the flag flips, and also when it stays off while more than 4 rows exist;
        // for example, false with 5 rows rebuilds on every call even though the flag is unchanged.
        if (this.isPlayingMusic != isPlayingMusic || !isPlayingMusic && adapter != null && adapter.size() > 4) {
            this.isPlayingMusic = isPlayingMusic;
            setHeaderAdapter(position);
        }
    }

    public synchronized void updateSelectedFragment(int position) {

        // With music playing the positions shift by one, so 1 to 4 map to Movies, TvShows, Musics
        // and Photos; every other position, 0 included, selects Settings.
        if (isPlayingMusic) {
            if (position == 1) {
                TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Movies;
            } else if (position == 2) {
                TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.TvShows;
            } else if (position == 3) {
                TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Musics;
            }else if (position == 4) {
                TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Photos;
            }else {
                TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Settings;
            }
        } else if (position == 0) {
            TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Movies;
        } else if (position == 1) {
            TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.TvShows;
        } else if (position == 2) {
            TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Musics;
        } else if (position == 3) {
            TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Photos;
        }else {
            TVMainActivity.sHomeItemType = CoreNationApp.HomeItemType.Settings;
        }

        // Each row built in setHeaderAdapter holds exactly one fragment, so index 0 of its inner
        // adapter is the fragment for that header.
        ListRow row = (ListRow) getAdapter().get(position);
        Fragment fragment = (Fragment) row.getAdapter().get(0);
        ((TVMainActivity) getActivity()).updateCurrentFragment(fragment);
    }

    public void setHeaderAdapter(int position) {
        adapter = new ObjectListAdapter(new HeaderItemPresenter());

        int itemPosition = 0;
        // Fragments are looked up by key i, so keys are expected to run from 0 to size-1; a
        // missing key puts a null fragment in that row.
        LinkedHashMap<Integer, Fragment> fragments = ((TVMainActivity) getActivity()).getFragments();

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            HeaderItem header = new HeaderItem(itemPosition, getTitle(i, getActivity(), isPlayingMusic));
            ObjectListAdapter innerListRowAdapter = new ObjectListAdapter();
            innerListRowAdapter.add(fragment);
            ListRow row = new ListRow(header, innerListRowAdapter);
            adapter.add(itemPosition, row);
            itemPosition++;
        }
        setAdapter(adapter);
        // Position 0 is left to the default selection; only a later position is selected, without
        // smooth scrolling.
        if(position > 0) {
            setSelectedPosition(position, false);
        }
        // Reattaches the selection listener and resets the padding, because the new adapter may
        // change the grid and the row count.
        setListener();
        setPresenterSelector(new SinglePresenterSelector(new HeaderItemPresenter()));
        setCustomPadding();
    }

    private static String getTitle(int position, Context context, boolean isPlayingMusic) {
        if (isPlayingMusic) {
            switch (position) {
                case 0:
                    return context.getString(2131296559);
                case 1:
                    return context.getString(2131296610);
                case 2:
                    return context.getString(2131296613);
                case 3:
                    return context.getString(2131296611);
                case 4:
                    return context.getString(2131296586);
            }

            // Position 5 matches neither the switch nor this test, so it falls through to the
            // empty string.
            if (position > 5) {
                return context.getString(2131296586);
            }
        } else {
            switch (position) {
                case 0:
                    return context.getString(2131296610);
                case 1:
                    return context.getString(2131296613);
                case 2:
                    return context.getString(2131296611);
                case 3:
                    return context.getString(2131296586);
            }
            if (position > 3) {
                return context.getString(2131296586);
            }
        }

        return "";
    }

    private void setCustomPadding() {
        int size = adapter.size();
        // Centres rows that are 40dp tall: on a 1080px-tall display at one pixel per dp with 5
        // rows, 540 - 40*5/2 = 440, and adding 40 for more than 4 rows gives 480.
        int padding = Utils.getDisplaySize(getActivity()).y / 2 - (Utils.convertDpToPixel(getActivity(), 40) * size / 2);
        if (size > 4) {
            padding = padding + Utils.convertDpToPixel(getActivity(), 40);
        }
        getView().setPadding(0, padding, 0, 0);
        getView().getLayoutParams().width = Utils.convertDpToPixel(getActivity(), 128);
    }

    private void customSetBackground(int colorRes) {
        Method method = null;
        try {
            // setBackgroundColor is looked up by reflection on HeadersFragment itself; any lookup
            // or invoke failure is only printed, and the background keeps its default.
            method = HeadersFragment.class.getDeclaredMethod("setBackgroundColor", int.class);
            method.setAccessible(true);
            method.invoke(this, getResources().getColor(colorRes));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
