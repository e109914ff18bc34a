/*
 * Shows content details inside a sliding-panel activity by hosting a ContentRootFragment. Static
 * factory methods build the launch intent under the ARG_ keys. onCreate reads those extras, picks
 * a layout depending on whether MainActivity reports a banner, and either creates the fragment on
 * first launch or finds the restored one. Back presses and panel state changes go to the fragment,
 * and a LaunchTask runnable is posted two seconds after each resume and removed on destroy.
 */
package com.dorlavia.streamnation.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.content.ContentRootFragment;

import java.io.Serializable;

import unnamed.LaunchTask;
import androidx.fragment.app.FragmentManager;

public class ContentActivity extends SlidingPanelActivity {

    public static final String ARG_CONTENT_OBJECT = "arg_content_object";
    public static final String ARG_CONTENT_ID = "arg_content_id";
    public static final String ARG_CONTENT_IDS = "arg_content_ids";
    public static final String ARG_CONTENT_TYPE = "arg_content_type";
    public static final String ARG_CONTENT_POSITION = "arg_content_position";
    public static final String ARG_CONTENT_SHOW_BANNER = "arg_content_showbanner";
    public static final String ARG_MUSIC_TYPE = "arg_music_type";
    public static final String ARG_EPISODE_SEASON_NUM = "arg_episode_season_num";
    public static final String ARG_EPISODE_EP_NUM = "arg_episode_ep_num";
    public static final String ARG_CONTENT_TITLE = "arg_content_title";
    public static final String ARG_BACKDROP = "arg_backdrop";

    /**
     * This passes the item itself rather than ids; contentItem must be Serializable, or the cast
     * throws ClassCastException.
     */
    public static Intent getIntent(Context context, Object contentItem, int position, HomeItemType type) {
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtra(ARG_CONTENT_OBJECT, (Serializable) contentItem);
        intent.putExtra(ContentActivity.ARG_CONTENT_TYPE, type);
        intent.putExtra(ContentActivity.ARG_CONTENT_POSITION, position);
        return intent;
    }

    /**
     * Wraps one show id in a single-element array; no position is stored, so onCreate reads the
     * default of 0.
     */
    public static Intent getIntentShowEpisode(Context context, long id, int seasonNumber, int episodeNumber) {
        Intent intent = new Intent(context, ContentActivity.class);
        long[] ids = new long[1];
        ids[0] = id;
        intent.putExtra(ARG_CONTENT_IDS, ids);
        intent.putExtra(ARG_EPISODE_SEASON_NUM, seasonNumber);
        intent.putExtra(ARG_EPISODE_EP_NUM, episodeNumber);
        intent.putExtra(ARG_CONTENT_TYPE, HomeItemType.TvShows);
        return intent;
    }

    /**
     * Only TvShows and Movies consult the singlePanelUI resource; for other types, or null, this
     * method keeps the full id list.
     */
    public static Intent getIntent(Context context, long[] ids, int position, HomeItemType type) {
        Intent intent = new Intent(context, ContentActivity.class);
        boolean singlePanelUI = false;

        if (type != null && (type == HomeItemType.TvShows || type == HomeItemType.Movies)) {
            singlePanelUI = context.getResources().getBoolean(R.bool.singlePanelUI);
        }

        // In single-panel mode only the chosen id is sent and the position becomes 0. For example,
        // ids {10, 20, 30} with position 2 sends {30} and position 0. position must be a valid
        // index into ids, or an ArrayIndexOutOfBoundsException is thrown.
        if (singlePanelUI) {
            long[] newIds = new long[1];
            newIds[0] = ids[position];
            intent.putExtra(ARG_CONTENT_IDS, newIds);
            intent.putExtra(ARG_CONTENT_POSITION, 0);
        } else {
            intent.putExtra(ARG_CONTENT_IDS, ids);
            intent.putExtra(ARG_CONTENT_POSITION, position);
        }

        intent.putExtra(ContentActivity.ARG_CONTENT_TYPE, type);

        return intent;
    }

    /**
     * In this music variant the singlePanelUI check applies to every music type, and the type is
     * stored under ARG_MUSIC_TYPE rather than ARG_CONTENT_TYPE.
     */
    public static Intent getIntent(Context context, long[] ids, int position, MusicViewType type) {
        Intent intent = new Intent(context, ContentActivity.class);
        boolean singlePanelUI = context.getResources().getBoolean(R.bool.singlePanelUI);

        if (singlePanelUI) {
            long[] newIds = new long[1];
            newIds[0] = ids[position];
            intent.putExtra(ARG_CONTENT_IDS, newIds);
            intent.putExtra(ARG_CONTENT_POSITION, 0);
        } else {
            intent.putExtra(ARG_CONTENT_IDS, ids);
            intent.putExtra(ARG_CONTENT_POSITION, position);
        }

        intent.putExtra(ContentActivity.ARG_MUSIC_TYPE, type);
        return intent;
    }

    private ContentRootFragment mContentRootFragment;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero animation ids turn off the opening transition, matching finish.
        overridePendingTransition(0, 0);

        //Use the banner layout while a banner is showing
        if (MainActivity.sIsShowingBanner) {
            setContentView(R.layout.activity_contentactivitywithbanner);
        } else {
            setContentView(R.layout.activity_contentactivity);
        }

        Serializable contentItem = null;
        if (getIntent().hasExtra(ARG_CONTENT_OBJECT)) {
            contentItem = getIntent().getSerializableExtra(ARG_CONTENT_OBJECT);
        }

        // A music type takes precedence: when it is present, the content type extra is ignored and
        // Musics is used.
        MusicViewType musicType = (MusicViewType) getIntent().getSerializableExtra(ARG_MUSIC_TYPE);
        HomeItemType type = null;
        if (musicType != null) {
            type = HomeItemType.Musics;
        } else {
            type = (HomeItemType) getIntent().getSerializableExtra(ARG_CONTENT_TYPE);
        }

        int position = getIntent().getIntExtra(ARG_CONTENT_POSITION, 0);

        long[] ids = null;
        if (getIntent().hasExtra(ARG_CONTENT_IDS)) {
            ids = getIntent().getLongArrayExtra(ARG_CONTENT_IDS);
        }

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the FragmentManager restores the fragment itself, so it is looked up by
        // container id instead of being built again.
        if (savedInstanceState == null) {
            // During initial setup, plug in the details fragment.
            boolean sIsShowinfBannerCopy = MainActivity.sIsShowingBanner;

            if (musicType == null) {
                mContentRootFragment = ContentRootFragment.newInstance(contentItem, type, ids, position, sIsShowinfBannerCopy);
            } else {
                mContentRootFragment = ContentRootFragment.newInstance(contentItem, musicType, ids, position, sIsShowinfBannerCopy);
            }

            fm.beginTransaction().replace(R.id.container_contentactivity, mContentRootFragment).commit();

        } else {
            mContentRootFragment = (ContentRootFragment) fm.findFragmentById(
                    R.id.container_contentactivity);
        }

        mHandler = new Handler();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This is posted on every resume; onDestroy removes all pending posts of this runnable, so
        // it does not run after the activity is gone.
        mHandler.postDelayed(LaunchActivity, 2000);
    }

    @Override
    public void onBackPressed() {
        //Try to do the backpress on Details Fragment
        if (mContentRootFragment == null || !mContentRootFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(LaunchActivity);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
    }

    /**
     * Each panel callback runs the base handling first, then forwards to the fragment when it
     * exists.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        super.onPanelCollapsed(panel);
        if (mContentRootFragment != null)
            mContentRootFragment.onPanelCollapsed(panel);
    }

    @Override
    public void onPanelExpanded(View panel) {
        super.onPanelExpanded(panel);
        if (mContentRootFragment != null)
            mContentRootFragment.onPanelExpanded(panel);
    }

    @Override
    public void onPanelAnchored(View panel) {
        super.onPanelAnchored(panel);
        if (mContentRootFragment != null)
            mContentRootFragment.onPanelAnchored(panel);
    }

    @Override
    public void onPanelHidden(View view) {
        super.onPanelHidden(view);
        if (mContentRootFragment != null)
            mContentRootFragment.onPanelHidden(view);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * This runnable is built with this activity; the same instance is both posted and removed,
     * which removeCallbacks needs in order to match it.
     */
    private Runnable LaunchActivity = new LaunchTask(this);
}
