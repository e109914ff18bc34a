package com.dorlavia.streamnation.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.MultiTrackChunkSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.PlayerControl;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer that plays the renderers a RendererBuilder makes, and reports its state,
 * errors, cues and bandwidth to the registered listeners. States: 1 idle, 2 preparing, 3
 * buffering, 4 ready, 5 ended. A subtitle file set with setSubtitle replaces the builder's text
 * renderer. Each renderer plays one track, which selectTrack can disable.
 */
public class SNExoPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, TextRenderer,
        DefaultBandwidthMeter.EventListener {

    /**
     * Builds the renderers of a player and hands them to onRenderers, or reports the failure to
     * onRenderersError.
     */
    public interface RendererBuilder {
        void buildRenderers(SNExoPlayer player);

        void cancel();
    }

    /**
     * Receives state changes and errors.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    /**
     * Receives the subtitle cues to show.
     */
    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    /**
     * Receives ID3 metadata.
     */
    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    /**
     * Receives playback information.
     */
    public interface InfoListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    }

    /**
     * Receives internal errors; those that stop playback also reach Listener.onError.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
    public static final int STATE_PREPARING = ExoPlayer.STATE_PREPARING;

    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int DISABLED_TRACK = -1;

    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private final Handler mainHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final int[] selectedTracks = new int[RENDERER_COUNT];

    private int rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    private int lastReportedPlaybackState = STATE_IDLE;
    private boolean lastReportedPlayWhenReady;
    private boolean backgrounded;

    private Surface surface;
    private TrackRenderer videoRenderer;
    private String[][] trackNames;
    private String subtitlePath;
    private String subtitleMimeType;

    private CaptionListener captionListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    public SNExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        playerControl = new PlayerControl(player);
        mainHandler = new Handler();
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    /**
     * No renderer of this player reads ID3 metadata, so the listener is never called.
     */
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Plays the WebVTT file at path (SubRip when it ends in ".srt") as the text track from the next
     * prepare on. A relative path is taken under the app's files directory; null keeps the
     * builder's own text track.
     */
    public void setSubtitle(String path, Context context) {
        if (path == null) {
            subtitlePath = null;
            return;
        }
        File file = new File(path);
        if (!file.isAbsolute() && context != null) {
            file = new File(context.getFilesDir(), path);
        }
        subtitlePath = file.getAbsolutePath();
        subtitleMimeType = path.toLowerCase(Locale.US).endsWith(".srt")
                ? MimeTypes.APPLICATION_SUBRIP : MimeTypes.TEXT_VTT;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /**
     * Returns once the video renderer has let go of the surface.
     */
    public void blockingClearSurface() {
        surface = null;
        pushSurface(true);
    }

    /**
     * A backgrounded player keeps playing without its video renderer.
     */
    public void setBackgrounded(boolean backgrounded) {
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        pushTrackSelection(TYPE_VIDEO);
        if (backgrounded) {
            blockingClearSurface();
        }
    }

    public void prepare() {
        rendererBuilder.cancel();
        videoRenderer = null;
        boolean built = rendererBuildingState == RENDERER_BUILDING_STATE_BUILT;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        if (built) {
            player.stop();
        }
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the RendererBuilder, on the main handler, with the renderers indexed by TYPE_*
     * and, when known, the names of their tracks. Switching tracks within a multi-track source is
     * not offered, so those sources are not kept; bandwidth samples reach the InfoListener through
     * the meter's own listener.
     */
    public void onRenderers(String[][] trackNames, MultiTrackChunkSource[] multiTrackSources,
                            TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        if (subtitlePath != null) {
            renderers[TYPE_TEXT] = new TextTrackRenderer(
                    new LocalSampleSource(subtitlePath, subtitleMimeType), this,
                    mainHandler.getLooper());
        }
        this.trackNames = new String[RENDERER_COUNT][];
        for (int i = 0; i < RENDERER_COUNT; i++) {
            boolean named = trackNames != null && trackNames[i] != null;
            this.trackNames[i] = named ? trackNames[i] : new String[1];
            pushTrackSelection(i);
        }
        videoRenderer = renderers[TYPE_VIDEO];
        pushSurface(false);
        player.prepare(renderers);
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    /**
     * Called by the RendererBuilder, on the main handler, when the renderers cannot be built.
     */
    public void onRenderersError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        rendererBuilder.cancel();
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Returns 0 until the renderer of that type is prepared with something to play.
     */
    public int getTrackCount(int type) {
        return trackNames == null || !player.getRendererHasMedia(type)
                ? 0 : trackNames[type].length;
    }

    /**
     * Returns null when the builder gave no name.
     */
    public String getTrackName(int type, int index) {
        return trackNames[type][index];
    }

    public int getSelectedTrackIndex(int type) {
        return selectedTracks[type];
    }

    /**
     * DISABLED_TRACK turns the renderer of that type off; disabling the text clears the cues.
     */
    public void selectTrack(int type, int index) {
        if (selectedTracks[type] == index) {
            return;
        }
        selectedTracks[type] = index;
        pushTrackSelection(type);
        if (type == TYPE_TEXT && index == DISABLED_TRACK && captionListener != null) {
            captionListener.onCues(Collections.<Cue>emptyList());
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null) {
            captionListener.onCues(cues);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        if (infoListener != null) {
            infoListener.onBandwidthSample(elapsedMs, bytes, bitrate);
        }
    }

    private int getPlaybackState() {
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return STATE_PREPARING;
        }
        return player.getPlaybackState();
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady
                || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    private void pushTrackSelection(int type) {
        boolean enabled = selectedTracks[type] != DISABLED_TRACK
                && !(type == TYPE_VIDEO && backgrounded);
        player.setRendererEnabled(type, enabled);
    }

    private void pushSurface(boolean blockForSurfacePush) {
        if (videoRenderer == null) {
            return;
        }
        if (blockForSurfacePush) {
            player.blockingSendMessage(videoRenderer,
                    MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                    surface);
        }
    }
}
