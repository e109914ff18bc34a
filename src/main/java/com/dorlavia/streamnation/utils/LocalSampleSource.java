/*
 * Loads a local file fully into memory on an AsyncTask background thread and serves it to an
 * ExoPlayer pipeline as one track holding a single sample. prepare starts the load. Until the byte
 * array is non-empty, readData reports that the file is not loaded; after that it hands the array
 * over once and then reports end of stream. enable and seekToUs clear the one-shot flag so the
 * same bytes can be delivered again, while disable and release cancel the load.
 */
package com.dorlavia.streamnation.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSource.SampleSourceReader;
import com.google.android.exoplayer.TrackInfo;

public class LocalSampleSource extends AsyncTask<Void, Void, Void> implements SampleSource, SampleSourceReader {

    private String url, mimeType;
    /**
     * Written by the background thread and read by the player thread, so it is volatile to make
     * the finished array visible across threads. It stays empty if the file is missing, unreadable
     * or zero-length, and readData then never gets past "not loaded".
     */
    private volatile byte[] bytes = new byte[0];
    private boolean sampleRead;

    public LocalSampleSource(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    /**
     * Reads in 1024-byte chunks and checks for cancellation after each read, e.g. a 2500-byte file
     * takes reads of 1024, 1024 and 452 bytes. When cancelled it returns only what was gathered so
     * far.
     */
    protected byte[] readBytes(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int buffersize = 1024;
        byte[] buffer = new byte[buffersize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            if (isCancelled()) {
                return byteBuffer.toByteArray();
            }
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    @Override
    public boolean prepare(long arg0) {
        // An AsyncTask may be executed only once, so later prepare calls skip it; true comes back
        // at once while the load continues in the background.
        if (getStatus() == Status.PENDING) {
            execute();
        }
        return true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(url));
            bytes = readBytes(inputStream);
        } catch (Exception e) {
            Log.w("LocalSampleSource", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public TrackInfo getTrackInfo(int arg0) {
        // Any index gets the same info: the constructor's MIME type and a -1 duration.
        return new TrackInfo(mimeType, -1L);
    }

    @Override
    public void enable(int arg0, long arg1) {
        // Clearing the flag lets the whole file be delivered again from the start.
        seekToUs(arg1);
    }

    @Override
    public void disable(int arg0) {
        // cancel(true) stops readBytes at the next chunk, and the partial array is still stored in
        // bytes.
        cancel(true);
    }

    @Override
    public void maybeThrowError() {

    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        return false;
    }

    @Override
    public int readData(int arg0, long arg1, MediaFormatHolder arg2, SampleHolder buffer,
                        boolean arg4) {
        int result;
        if (bytes.length <= 0) {
            // file not loaded yet
            result = -2;
        } else {
            // the whole file is handed over as a single sample
            if (sampleRead) {
                // end of stream
                result = -1;
            } else {
                // With a null holder the method still returns -3 but leaves sampleRead false.
                if (buffer != null) {
                    // The whole array is handed over once; later calls report end of stream.
                    buffer.c = bytes.length;
                    buffer.b = ByteBuffer.wrap(bytes);
                    sampleRead = true;
                }
                result = -3;
            }
        }
        return result;
    }

    @Override
    public void seekToUs(long arg0) {
        sampleRead = false;
    }

    @Override
    public long getBufferedPositionUs() {
        return -1L;
    }

    @Override
    public void release() {
        cancel(true);
    }

    @Override
    public SampleSourceReader register() {
        // Source and reader are the same object, so all calls share one state.
        return this;
    }
}
