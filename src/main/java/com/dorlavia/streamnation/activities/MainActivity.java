package com.dorlavia.streamnation.activities;

/**
 * Base of the phone home screen: the sliding now-playing panel of SlidingPanelActivity, and whether
 * that panel currently shows its banner, which other screens read to leave room for it.
 */
public class MainActivity extends SlidingPanelActivity {
    public static boolean sIsShowingBanner = false;
}
