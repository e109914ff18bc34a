// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackInfo;
import com.google.android.exoplayer.util.MimeTypes;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders a WebVTT or SubRip subtitle track, read from its SampleSource as one sample holding the
 * whole file. The cues of the current position go to the TextRenderer on the given looper.
 */
public final class TextTrackRenderer extends SampleSourceTrackRenderer
        implements Handler.Callback {

    private static final int MSG_UPDATE_CUES = 0;
    private static final Pattern CUE_TIMING = Pattern.compile(
            "(?:(\\d+):)?(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(?:(\\d+):)?(\\d+):(\\d+)[,.](\\d+)");

    private final TextRenderer textRenderer;
    private final Handler textRendererHandler;
    private final MediaFormatHolder formatHolder = new MediaFormatHolder();

    private List<TimedCue> subtitle;
    private List<Cue> currentCues = Collections.emptyList();

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer,
                             Looper textRendererLooper) {
        super(source);
        this.textRenderer = textRenderer;
        this.textRendererHandler = textRendererLooper == null ? null
                : new Handler(textRendererLooper, this);
    }

    @Override
    protected boolean handlesTrack(TrackInfo trackInfo) {
        return MimeTypes.TEXT_VTT.equals(trackInfo.mimeType)
                || MimeTypes.APPLICATION_SUBRIP.equals(trackInfo.mimeType);
    }

    @Override
    protected void doSomeWork(long positionUs) throws ExoPlaybackException {
        super.doSomeWork(positionUs);
        if (subtitle == null) {
            SampleHolder sampleHolder = new SampleHolder();
            if (readData(positionUs, formatHolder, sampleHolder) == SampleSource.SAMPLE_READ
                    && sampleHolder.b != null) {
                // In this stub the whole file is parsed right here, on the playback thread, inside
                // doSomeWork. The library's renderer hands samples to a parser running on a
                // separate thread and takes up the result later.
                subtitle = parse(sampleHolder.b, sampleHolder.c);
            }
        }
        if (subtitle != null) {
            List<Cue> cues = new ArrayList<Cue>();
            for (TimedCue timedCue : subtitle) {
                if (timedCue.startUs <= positionUs && positionUs < timedCue.endUs) {
                    cues.add(timedCue.cue);
                }
            }
            updateCues(cues);
        }
    }

    @Override
    protected void onDisabled() throws ExoPlaybackException {
        updateCues(Collections.<Cue>emptyList());
        super.onDisabled();
    }

    @Override
    protected void onReleased() {
        subtitle = null;
        super.onReleased();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_CUES) {
            textRenderer.onCues((List<Cue>) msg.obj);
            return true;
        }
        return false;
    }

    private void updateCues(List<Cue> cues) {
        if (cues.equals(currentCues)) {
            return;
        }
        currentCues = cues;
        if (textRendererHandler != null) {
            textRendererHandler.obtainMessage(MSG_UPDATE_CUES, cues).sendToTarget();
        } else {
            textRenderer.onCues(cues);
        }
    }

    /**
     * Reads the cue blocks: a timing line "start --> end" followed by text lines up to a blank
     * line. Hours are optional and the milliseconds may follow a comma or a dot.
     */
    private static List<TimedCue> parse(ByteBuffer data, int size) {
        ByteBuffer buffer = data.duplicate();
        buffer.position(0);
        byte[] bytes = new byte[Math.min(size, buffer.remaining())];
        buffer.get(bytes);
        String text = new String(bytes, Charset.forName("UTF-8"));
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        String[] lines = text.split("\r\n|\r|\n");
        List<TimedCue> cues = new ArrayList<TimedCue>();
        int i = 0;
        while (i < lines.length) {
            // Any line that holds the timing pattern starts a cue, and every other line outside a
            // cue is skipped, so a missing WEBVTT header passes unnoticed. The library's WebVTT
            // parser rejects a file without that header.
            Matcher timing = CUE_TIMING.matcher(lines[i++]);
            if (!timing.find()) {
                continue;
            }
            StringBuilder cueText = new StringBuilder();
            while (i < lines.length && lines[i].trim().length() > 0) {
                if (cueText.length() > 0) {
                    cueText.append("<br>");
                }
                cueText.append(lines[i++].trim());
            }
            cues.add(new TimedCue(parseTimeUs(timing, 1), parseTimeUs(timing, 5),
                    new Cue(Html.fromHtml(cueText.toString()))));
        }
        return cues;
    }

    private static long parseTimeUs(Matcher timing, int firstGroup) {
        String hours = timing.group(firstGroup);
        long minutes = Long.parseLong(timing.group(firstGroup + 1));
        long seconds = Long.parseLong(timing.group(firstGroup + 2));
        // "5" is 500 ms and "05" 50 ms: the fraction is read as three digits.
        long millis = Long.parseLong((timing.group(firstGroup + 3) + "00").substring(0, 3));
        long totalSeconds = (hours == null ? 0 : Long.parseLong(hours) * 3600) + minutes * 60
                + seconds;
        return (totalSeconds * 1000 + millis) * 1000;
    }

    private static final class TimedCue {
        final long startUs;
        final long endUs;
        final Cue cue;

        TimedCue(long startUs, long endUs, Cue cue) {
            this.startUs = startUs;
            this.endUs = endUs;
            this.cue = cue;
        }
    }
}
