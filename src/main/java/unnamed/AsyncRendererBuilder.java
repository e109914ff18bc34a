/*
 * Works in two phases: doInBackground downloads the whole playlist at url into memory and checks
 * its header, then onPostExecute, on the main thread, either passes the error to the player or
 * builds one ExtractorSampleSource over url that the video, audio and text renderers share, and
 * hands them to player.onRenderers. One bandwidth meter serves both the playlist read and the
 * sample source. Call init once to start; cancel stops the read loop and keeps the result from
 * reaching the player.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.dorlavia.streamnation.utils.SNExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fetches an HLS playlist off the main thread, then builds the player's renderers over the stream.
 * A playlist that cannot be read, or that does not start with #EXTM3U, is reported to
 * player.onRenderersError. After cancel nothing reaches the player.
 */
public class AsyncRendererBuilder extends AsyncTask<Void, Void, Exception> {

    /**
     * The sample source asks for 64 segments of 256 KiB, that is 64 × 262144 = 16777216 bytes (16
     * MiB) of buffer.
     */
    private static final int BUFFER_SEGMENT_SIZE = 256 * 1024;
    private static final int BUFFER_SEGMENTS = 64;
    private static final String PLAYLIST_HEADER = "#EXTM3U";

    private final Context context;
    private final String userAgent;
    private final String url;
    private final AudioCapabilities audioCapabilities;
    private final SNExoPlayer player;
    private final DefaultBandwidthMeter bandwidthMeter;

    public AsyncRendererBuilder(Context context, String userAgent, String url,
                                AudioCapabilities audioCapabilities, SNExoPlayer player) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.audioCapabilities = audioCapabilities;
        this.player = player;
        // Shared by both data sources, so the playlist download also feeds the player's bandwidth
        // reports, which are posted on its main handler.
        this.bandwidthMeter = new DefaultBandwidthMeter(player.getMainHandler(), player);
    }

    public void init() {
        // The thread pool lets the fetch run beside other AsyncTasks instead of queueing on the
        // default serial executor; an AsyncTask runs only once, so a second init throws
        // IllegalStateException.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        // A cancelled task never runs onPostExecute.
        cancel(true);
    }

    @Override
    protected Exception doInBackground(Void... params) {
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        try {
            dataSource.open(new DataSpec(Uri.parse(url)));
            try {
                byte[] buffer = new byte[4096];
                int read;
                // isCancelled is checked before each read, so a cancelled task stops after at most
                // one more 4096-byte chunk; the finally still closes the source, also when read
                // throws.
                while (!isCancelled() && (read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                    playlist.write(buffer, 0, read);
                }
            } finally {
                dataSource.close();
            }
        } catch (IOException e) {
            return e;
        }
        // The body is decoded with the default charset and trimmed, so leading blank lines or
        // spaces before #EXTM3U still pass, while an empty or partial body fails.
        if (!playlist.toString().trim().startsWith(PLAYLIST_HEADER)) {
            return new IOException("Not an HLS playlist: " + url);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error != null) {
            player.onRenderersError(error);
            return;
        }
        Handler mainHandler = player.getMainHandler();
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url),
                new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                new DefaultAllocator(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE);

        // Each renderer sits at its SNExoPlayer type index; any other slot stays null.
        TrackRenderer[] renderers = new TrackRenderer[SNExoPlayer.RENDERER_COUNT];
        // No DRM session manager is given; 5000L is the allowed joining time in milliseconds and
        // 50 the dropped-frame count after which the player is notified.
        renderers[SNExoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(sampleSource, null,
                true, 1, 5000L, null, mainHandler, player, 50);
        renderers[SNExoPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(sampleSource, null,
                true, mainHandler, player, audioCapabilities);
        renderers[SNExoPlayer.TYPE_TEXT] = new TextTrackRenderer(sampleSource, player,
                mainHandler.getLooper());
        player.onRenderers(null, null, renderers, bandwidthMeter);
    }
}
