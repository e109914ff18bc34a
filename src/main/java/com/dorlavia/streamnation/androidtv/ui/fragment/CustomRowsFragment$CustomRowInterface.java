package com.dorlavia.streamnation.androidtv.ui.fragment;

public interface CustomRowsFragment$CustomRowInterface {
    /**
     * Receives the fragment's home position when its rows run out or an unfiltered row comes back
     * empty.
     */
    public void onFragmentEmpty(int position);
}
