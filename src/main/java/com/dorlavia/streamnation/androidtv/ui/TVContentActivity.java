/*
 * Android TV screen that shows one content item in a single fragment: a movie, a TV show, or a
 * music artist, album or playlist. onCreate picks that fragment from the intent extras written by
 * the static getIntent factories. The fragment is kept in mContentChildUniversalFragment,
 * recovered from the FragmentManager after recreation, and asked to hide its sources panel before
 * back navigation proceeds. The activity binds and starts MusicService in onStart and forwards
 * album, playlist and play/pause calls to it only when the service is set, most also requiring
 * mMusicBinded, and it tags each album or playlist play as an analytics event.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.MusicService;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;
import com.dorlavia.streamnation.fragments.content.ContentChildUniversalFragment;
import com.dorlavia.streamnation.fragments.content.PlaylistChildFragment;
import com.dorlavia.streamnation.fragments.content.tablet.ArtistTabletFragment;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.TVContentMusicConnection;
import com.dorlavia.streamnation.R;
import androidx.fragment.app.FragmentManager;

public class TVContentActivity extends FragmentActivity {

    /**
     * Assigned in onCreate; it is also the listener that onDestroy removes from the service.
     */
    public ContentChildUniversalFragment mContentChildUniversalFragment;

    public MusicService mMusicService;

    public Intent mPlayIntent;

    public boolean mMusicBinded;

    /**
     * Receives this activity; onDestroy unbinds it only if onStart bound it.
     */
    private ServiceConnection musicConnection = new TVContentMusicConnection(this);

    /**
     * contentObject is cast to Serializable for the extra, so an object that is not Serializable
     * throws ClassCastException here.
     */
    public static Intent getIntent(Context context, Object contentObject, int position, HomeItemType contentType) {
        Intent intent = new Intent(context, TVContentActivity.class);
        intent.putExtra("arg_content_object", (Serializable) contentObject);
        intent.putExtra("arg_content_type", contentType);
        intent.putExtra("arg_content_position", position);
        return intent;
    }

    /**
     * Opens the TV show screen by id; no position extra is set, so onCreate falls back to 0.
     */
    public static Intent getIntentShowEpisode(Context context, long contentId, int seasonNum, int episodeNum) {
        Intent intent = new Intent(context, TVContentActivity.class);
        intent.putExtra("arg_content_ids", contentId);
        intent.putExtra("arg_episode_season_num", seasonNum);
        intent.putExtra("arg_episode_ep_num", episodeNum);
        intent.putExtra("arg_content_type", HomeItemType.TvShows);
        return intent;
    }

    /**
     * Id-only variant; with no stored object, onCreate builds the fragment from the id.
     */
    public static Intent getIntent(Context context, long contentId, HomeItemType contentType) {
        Intent intent = new Intent(context, TVContentActivity.class);
        intent.putExtra("arg_content_ids", contentId);
        intent.putExtra("arg_content_position", 0);
        intent.putExtra("arg_content_type", contentType);
        return intent;
    }

    /**
     * Adds a backdrop string, which onCreate passes to the movie fragment when no object is
     * stored.
     */
    public static Intent getIntent(Context context, String backdropVal, long contentId, HomeItemType contentType) {
        Intent intent = new Intent(context, TVContentActivity.class);
        intent.putExtra("arg_content_ids", contentId);
        intent.putExtra("arg_content_position", 0);
        intent.putExtra("arg_content_type", contentType);
        intent.putExtra("arg_backdrop", backdropVal);
        return intent;
    }

    /**
     * Stores the movie under the object key, so onCreate builds the fragment from the object
     * rather than an id.
     */
    public static Intent getIntent(Context context, Movie movieObj, HomeItemType contentType) {
        Intent intent = new Intent(context, TVContentActivity.class);
        intent.putExtra("arg_content_object", movieObj);
        intent.putExtra("arg_content_position", 0);
        intent.putExtra("arg_content_type", contentType);
        return intent;
    }

    /**
     * Sets a music type and no content type; onCreate treats any music type as
     * HomeItemType.Musics. For example, id 42 with MusicAlbum yields
     * ArtistTabletFragment.newInstance(42, false).
     */
    public static Intent getIntent(Context context, long contentId, MusicViewType musicType) {
        Intent intent = new Intent(context, TVContentActivity.class);
        intent.putExtra("arg_content_ids", contentId);
        intent.putExtra("arg_content_position", 0);
        intent.putExtra("arg_music_type", musicType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tv_universal_layout);

        // Read only when present; it stays null for the id-based factories.
        Serializable contentObject = null;
        if (getIntent().hasExtra("arg_content_object")) {
            contentObject = getIntent().getSerializableExtra("arg_content_object");
        }

        // A music type takes precedence over any content type extra.
        MusicViewType musicType = (MusicViewType) getIntent().getSerializableExtra("arg_music_type");
        HomeItemType contentType = null;
        if (musicType != null) {
            contentType = HomeItemType.Musics;
        } else {
            contentType = (HomeItemType) getIntent().getSerializableExtra("arg_content_type");
        }

        int position = getIntent().getIntExtra("arg_content_position", 0);
        // -1 marks a missing id and is passed unchanged to the fragment factories.
        long ids = -1;
        if (getIntent().hasExtra("arg_content_ids")) {
            ids = getIntent().getLongExtra("arg_content_ids", -1);
        }

        String backdropVal = getIntent().getStringExtra("arg_backdrop");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are created only on a fresh launch; after recreation the FragmentManager
        // restores the previous fragment, and replacing it would discard the restored one.
        if (savedInstanceState == null) {

            if (musicType == null) {
                // Without a music type, only Movies and TvShows are handled; each uses the stored
                // object when present, otherwise the id.
                if (contentType == HomeItemType.Movies) {

                    if (contentObject != null) {
                        mContentChildUniversalFragment =
                            MovieTVFragment.newInstance((Movie) contentObject, null, position);
                    } else {
                        // Only this id-based movie path receives the backdrop string.
                        mContentChildUniversalFragment =
                            MovieTVFragment.newInstance(ids, backdropVal, null, position, false);
                    }
                } else if (contentType == HomeItemType.TvShows) {

                    if (contentObject != null) {
                        mContentChildUniversalFragment =
                            TVShowTabletFragment.newInstance((TVShow) contentObject, null, position);
                    } else {
                        mContentChildUniversalFragment =
                            TVShowTabletFragment.newInstance(ids, null, position, false);
                    }
                }
            } else {
                if (musicType == MusicViewType.MusicArtist) {
                    mContentChildUniversalFragment =
                        ArtistTabletFragment.newInstance(null, ids, false);
                } else if (musicType == MusicViewType.MusicAlbum) {
                    // Albums are also shown with ArtistTabletFragment, through its id-only
                    // overload.
                    mContentChildUniversalFragment =
                        ArtistTabletFragment.newInstance(ids, false);
                } else if (musicType == MusicViewType.MusicPlaylist) {
                    mContentChildUniversalFragment =
                        PlaylistChildFragment.newInstance(ids, null, 0, false);
                }
            }

            fragmentManager.beginTransaction()
                .replace(R.id.container_universal_layout, mContentChildUniversalFragment)
                .commit();
        } else {
            // Re-fetches the restored fragment so that back handling and onDestroy still reach it.
            mContentChildUniversalFragment =
                (ContentChildUniversalFragment) fragmentManager.findFragmentById(R.id.container_universal_layout);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment's type decides which hideSources is called; a false result falls through to
        // the next check and finally to the default back handling.
        if (mContentChildUniversalFragment != null && mContentChildUniversalFragment instanceof MovieTVFragment
            && ((MovieTVFragment) mContentChildUniversalFragment).hideSources()) {
            // the sources panel was open and has been hidden; consume the back press
        } else if (mContentChildUniversalFragment != null && mContentChildUniversalFragment instanceof TVShowTabletFragment
            && ((TVShowTabletFragment) mContentChildUniversalFragment).hideSources()) {
            // the sources panel was open and has been hidden; consume the back press
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Binds and starts MusicService once; mPlayIntent also serves as the bound flag checked in
        // onDestroy.
        if (mPlayIntent == null) {
            mPlayIntent = new Intent(this, MusicService.class);
            bindService(mPlayIntent, musicConnection, BIND_AUTO_CREATE);
            startService(mPlayIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the fragment is unregistered from the service; without a fragment, the service
        // reference is kept but the connection is still unbound below.
        if (mMusicService != null && mContentChildUniversalFragment != null) {
            mMusicService.removeMusicServiceInterface(mContentChildUniversalFragment);
            mMusicService = null;
        }
        if (mPlayIntent != null) {
            unbindService(musicConnection);
        }

        super.onDestroy();
    }

    /**
     * Tagging follows the base TV activity: position 0 is Album, 1 is Album Shuffle, above 1 is
     * Song, and a negative value sends no Type; analytics failures are printed and ignored.
     */
    public void setAlbum(Album album, Artist artist, int startingPosition) {
        try {
            JSONObject params = new JSONObject();
            if (startingPosition == 0) {
                params.put("Type", "Album");
            } else if (startingPosition == 1) {
                params.put("Type", "Album Shuffle");
            } else if (startingPosition > 1) {
                params.put("Type", "Song");
            }
            params.put("Shared", album.isOwner() ? "Own" : "From Friend");
            params.put("Network", Connectivity.getTagValue(getApplicationContext()));
            MixpanelUtils.getInstance().tagEvent("Play Music", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no bound service, the tracks, album and artist are all skipped.
        setAudioTracks(album.getTracks(), startingPosition);

        if (mMusicService != null && mMusicBinded) {
            mMusicService.setAlbum(album);
            mMusicService.setArtist(artist);
        }
    }

    /**
     * Shared comes from the Collection's isOwned flag: true tags Own, and false tags From Friend.
     */
    public void setPlaylist(Collection playlist, ArrayList<Track> tracks, int startingPosition) {
        try {
            JSONObject params = new JSONObject();
            if (startingPosition == 0) {
                params.put("Type", "Playlist");
            } else if (startingPosition == 1) {
                params.put("Type", "Playlist Shuffle");
            } else if (startingPosition > 1) {
                params.put("Type", "Song");
            }
            params.put("Shared", playlist.isOwned() ? "Own" : "From Friend");
            params.put("Network", Connectivity.getTagValue(getApplicationContext()));
            MixpanelUtils.getInstance().tagEvent("Play Music", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAudioTracks(tracks, startingPosition);

        // The container id is set after the tracks, and only while bound.
        if (mMusicService != null && mMusicBinded) {
            mMusicService.setContainerId(playlist.getId());
        }
    }

    public void setAudioTracks(ArrayList<Track> tracks, int startingPosition) {
        if (mMusicService != null && mMusicBinded) {
            mMusicService.setAudioTracks(tracks, startingPosition);
        }
    }

    /**
     * False whenever the service is missing or unbound, whatever containerId is passed.
     */
    public boolean isCurrentlyPlaying(long containerId) {
        boolean isCurrent = false;
        if (mMusicService != null && mMusicBinded) {
            isCurrent = (mMusicService.getContainerId() == containerId);
        }
        return isCurrent;
    }

    /**
     * Skipped when the service has no contents; mMusicBinded is not checked.
     */
    public void playPause() {
        if (mMusicService != null && mMusicService.hasContents()) {
            mMusicService.playPause();
        }
    }

    /**
     * False when there is no service or its track list is null or empty; otherwise it reports the
     * service's own playing state.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMusicService != null && mMusicService.getAudioTracks() != null && mMusicService.getAudioTracks().size() > 0) {
            isPlaying = mMusicService.isPlaying();
        }

        return isPlaying;
    }
}
