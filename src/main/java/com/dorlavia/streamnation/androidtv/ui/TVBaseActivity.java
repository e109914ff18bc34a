/*
 * Base Android TV activity that binds to MusicService for playback and cross-fades a full-screen
 * background image. A background request through loadBackground or loadBackgroundBitmap only
 * records a URL or a weak bitmap reference and restarts a one-shot Timer, so a burst of requests
 * leaves just the last scheduled BackgroundUpdateTask. displayBitmap swaps the image in
 * mBackgroundView through a reused two-layer TransitionDrawable. The service is bound and started
 * once in onStart, and the playback helpers forward to it only while mMusicService is set, most
 * also requiring mMusicBinded, so calls made before binding are dropped.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.dorlavia.MusicService;
import com.dorlavia.MusicService.MusicServiceInterface;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.MixpanelUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

import unnamed.BackgroundBitmapTarget;
import unnamed.BackgroundUpdateTask;
import com.bumptech.glide.Glide;
import unnamed.MusicServiceConnection2;
import com.dorlavia.streamnation.R;

public class TVBaseActivity extends Activity
    implements MusicServiceInterface, OnChangeBackgroundInterface {

    /**
     * Delay in milliseconds before the scheduled background task runs; each new request restarts
     * this wait.
     */
    private static int BACKGROUND_UPDATE_DELAY = 1000;

    /**
     * Created with the activity, so it is tied to the looper of the thread that constructs it,
     * which for an activity is the main thread.
     */
    public final Handler mHandler = new Handler();

    /**
     * When null, displayBitmap ignores every request.
     */
    protected ImageView mBackgroundView;

    public MusicService mMusicService;

    public Intent mPlayIntent;

    public boolean mMusicBinded;

    public String mBackgroundUrl;

    private DisplayMetrics mMetrics;

    /**
     * At most one timer is kept; startBackgroundTimer cancels the old one before replacing it, and
     * onDestroy cancels the last one.
     */
    private Timer mBackgroundTimer;

    /**
     * Shown when displayBitmap gets a null bitmap; loaded in onPostCreate.
     */
    private Drawable mDefaultBackground;

    /**
     * Weak, so the activity does not keep the requested bitmap from being garbage collected during
     * the delay; loadBackground sets it to null.
     */
    public WeakReference<Bitmap> mWeakBitmap;

    /**
     * While true, displayBitmap returns without touching the view.
     */
    protected boolean mShouldBlockLoadingBg;

    /**
     * A color resource id, not a color value; zero means no tint is applied to the default
     * background.
     */
    protected int mLastResColor;

    private ServiceConnection musicConnection = new MusicServiceConnection2(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The screen size captured here is later passed to the Glide target in updateBackground,
        // so updateBackground must not run before onPostCreate.
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mDefaultBackground = getResources().getDrawable(R.drawable.content_background_home);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void loadBackground(String bgUrl) {
        // Restarting the timer first means a URL requested within the delay of an earlier request
        // replaces it before the task fires; clearing mWeakBitmap leaves the URL as the only
        // recorded source.
        startBackgroundTimer();
        mBackgroundUrl = bgUrl;
        mWeakBitmap = null;
    }

    @Override
    public void loadBackgroundBitmap(Bitmap bmpBackground) {
        startBackgroundTimer();
        // Clearing the URL leaves the bitmap as the only recorded source.
        mBackgroundUrl = null;
        // A null bitmap is displayed at once as the default background, although the timer above
        // is still restarted.
        if (bmpBackground == null) {
            updateBackgroundBmp(null);
        } else {
            mWeakBitmap = new WeakReference<>(bmpBackground);
        }
    }

    @Override
    public void onDestroy() {
        // The activity is unregistered before the reference is dropped; once it is null, the
        // playback helpers below do nothing.
        if (mMusicService != null) {
            mMusicService.removeMusicServiceInterface(this);
            mMusicService = null;
        }
        // mPlayIntent is set only where onStart binds, so this unbinds only a connection that was
        // bound.
        if (mPlayIntent != null) {
            unbindService(musicConnection);
        }
        super.onDestroy();

        // Cancelling discards any background task still waiting, so none stays scheduled after
        // destruction.
        if (mBackgroundTimer != null) {
            mBackgroundTimer.cancel();
        }
    }

    /**
     * Cancelling the previous Timer discards its pending task, so each call leaves one task due
     * BACKGROUND_UPDATE_DELAY ms later. For example, calls at 0 ms and 600 ms yield a single task
     * that fires at 1600 ms.
     */
    private void startBackgroundTimer() {
        if (mBackgroundTimer != null) {
            mBackgroundTimer.cancel();
        }
        mBackgroundTimer = new Timer();
        mBackgroundTimer.schedule(new BackgroundUpdateTask(this, null), BACKGROUND_UPDATE_DELAY);
    }

    public void onServiceBinded() {}

    /**
     * These service callbacks are empty here; a subclass can override any of them.
     */
    @Override
    public void onTrackChanged(Track track) {}

    @Override
    public void onContainerIdChanged(long containerId) {}

    @Override
    public void onContainerIdFullyLoaded(long containerId) {}

    @Override
    public void onProgressChanged(int position, int duration, int percentBuffered) {}

    @Override
    public void isPlaying(boolean isPlaying) {}

    @Override
    public void onTrackFinished() {}

    @Override
    public void onDatasetChanged(ArrayList<Track> tracks, int containerId) {}

    @Override
    public void onBuffering(Track track, int percentBuffered) {}

    @Override
    public void onUiVisibilityChanged(boolean isVisible) {}

    /**
     * Glide loads the URL as a center-cropped bitmap and delivers it to a BackgroundBitmapTarget
     * sized to the screen measured in onPostCreate.
     */
    public void updateBackground(String bgUrl) {
        Glide.with(getApplicationContext())
            .load(bgUrl)
            .asBitmap()
            .centerCrop()
            .into(
                new BackgroundBitmapTarget(
                    this,
                    mMetrics.widthPixels,
                    mMetrics.heightPixels));
    }

    public void updateBackgroundBmp(Bitmap bitmap) {
        displayBitmap(bitmap, false);
    }

    /**
     * darkenBg only matters when the view holds no TransitionDrawable yet: true keeps the view's
     * current drawable as the starting layer, and false starts from transparent.
     */
    public final void displayBitmap(Bitmap bitmap, boolean darkenBg) {
        if (mBackgroundView == null || mShouldBlockLoadingBg) return;

        Drawable currentContent;
        if (bitmap == null) {
            currentContent = mDefaultBackground;
        } else {
            currentContent = new BitmapDrawable(getResources(), bitmap);
        }
        Drawable previousContent = mBackgroundView.getDrawable();
        if (previousContent == null || !darkenBg) {
            previousContent = new ColorDrawable(Color.TRANSPARENT);
        }


        /** cross fade the background with previous background */
        TransitionDrawable td;
        // On reuse, the image last faded in (layer 1) moves to layer 0 and the new content becomes
        // layer 1, so the fade runs from what is on screen to the new image. For example, after
        // showing A and then B, the layers are A and B.
        if (mBackgroundView != null && mBackgroundView.getDrawable() instanceof TransitionDrawable) {
            td = (TransitionDrawable) mBackgroundView.getDrawable();
            Drawable oldContent = td.getDrawable(1);
            td.resetTransition();
            td.setDrawableByLayerId(0, oldContent);
            td.setDrawableByLayerId(1, currentContent);
            td.setCrossFadeEnabled(true);
            mBackgroundView.setImageDrawable(td);
        } else {
            // Layer ids 0 and 1 are assigned here so that setDrawableByLayerId can find the layers
            // on later requests.
            td = new TransitionDrawable(new Drawable[]{previousContent, currentContent});
            td.setId(0, 0);
            td.setId(1, 1);
            td.setCrossFadeEnabled(true);
            mBackgroundView.setImageDrawable(td);
        }

        // Fades layer 0 into layer 1 over 500 ms; for a reused drawable, resetTransition above
        // rewinds it first.
        td.startTransition(500);

        // A tint is applied only when falling back to the default background and a color resource
        // id has been set.
        if (bitmap == null && mLastResColor != 0) {
            mBackgroundView.setColorFilter(getResources().getColor(mLastResColor));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binds and starts MusicService only on the first onStart; starting the service as well as
        // binding to it lets it keep running after this activity unbinds.
        if (mPlayIntent == null) {
            mPlayIntent = new Intent(this, MusicService.class);
            bindService(mPlayIntent, musicConnection, BIND_AUTO_CREATE);
            startService(mPlayIntent);
        }
    }

    /**
     * Sends a Play Music analytics event, then hands the album's tracks to the service.
     * startingPosition 0 is tagged Album, 1 is tagged Album Shuffle, and any higher value is
     * tagged Song; a negative value sends no Type. Any failure while tagging is printed and
     * ignored, so playback setup still proceeds.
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

        // The tracks go to the service before the album and artist; with no bound service, both
        // steps are skipped and only the event is sent.
        setAudioContents(album.getTracks(), startingPosition);

        if (mMusicService != null && mMusicBinded) {
            mMusicService.setAlbum(album);
            mMusicService.setArtist(artist);
        }
    }

    /**
     * Uses the same tagging as setAlbum with Playlist labels; Shared is From Friend when
     * ContentUtils flags the playlist's user id as a friend, otherwise Own.
     */
    public void setPlaylist(MediaContent playlist, ArrayList<Track> tracks, int startingPosition) {
        try {
            JSONObject params = new JSONObject();
            if (startingPosition == 0) {
                params.put("Type", "Playlist");
            } else if (startingPosition == 1) {
                params.put("Type", "Playlist Shuffle");
            } else if (startingPosition > 1) {
                params.put("Type", "Song");
            }
            params.put("Shared", ContentUtils.isFriendContent(playlist.getUserId()) ? "From Friend" : "Own");
            params.put("Network", Connectivity.getTagValue(getApplicationContext()));
            MixpanelUtils.getInstance().tagEvent("Play Music", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setAudioContents(tracks, startingPosition);

        if (mMusicService != null && mMusicBinded) {
            mMusicService.setContainerId(playlist.getId());
        }
    }

    /**
     * Does nothing until the service is set and bound.
     */
    public void setAudioContents(ArrayList<Track> audioContents, int startingPosition) {
        if (mMusicService != null && mMusicBinded) {
            mMusicService.setAudioTracks(audioContents, startingPosition);
        }
    }

    /**
     * Returns null, not an empty list, when the service is unavailable.
     */
    public ArrayList<Track> getQueue() {
        ArrayList<Track> queue = null;
        if (mMusicService != null && mMusicBinded) {
            queue = mMusicService.getAudioTracks();
        }
        return queue;
    }

    public MusicService getMusicService() {
        return mMusicService;
    }

    /**
     * False when there is no service or its track list is null or empty; unlike the helpers above,
     * it does not check mMusicBinded.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mMusicService != null && mMusicService.getAudioTracks() != null && mMusicService.getAudioTracks().size() > 0) {
            isPlaying = mMusicService.isPlaying();
        }

        return isPlaying;
    }

    /**
     * Requires only a service reference, not mMusicBinded.
     */
    public void pause() {
        if (mMusicService != null) {
            mMusicService.pause();
        }
    }
}
