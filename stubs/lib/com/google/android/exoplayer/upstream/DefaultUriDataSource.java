// Stands in for ExoPlayer r1, which is not served.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A DataSource for http(s), content and file URIs (a URI with no scheme is a file path). Its
 * transfers are reported to the TransferListener.
 */
public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final TransferListener listener;
    private final String userAgent;

    private HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context;
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Uri uri = dataSpec.uri;
        String scheme = uri.getScheme();
        long length = LENGTH_UNBOUNDED;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setInstanceFollowRedirects(true);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                connection.disconnect();
                connection = null;
                // A response outside 2xx throws a plain IOException in this stub, whereas
                // ExoPlayer's HTTP source throws InvalidResponseCodeException, an IOException
                // subclass that also carries the response code.
                throw new IOException(uri + " answered " + responseCode);
            }
            length = connection.getContentLength();
            inputStream = connection.getInputStream();
        } else if ("content".equals(scheme)) {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new IOException("no content at " + uri);
            }
        } else if (scheme == null || "file".equals(scheme)) {
            FileInputStream fileStream = new FileInputStream(uri.getPath());
            length = fileStream.getChannel().size();
            inputStream = fileStream;
        } else {
            throw new IOException("unsupported scheme: " + uri);
        }
        if (listener != null) {
            listener.onTransferStart();
        }
        return length < 0 ? LENGTH_UNBOUNDED : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = inputStream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } finally {
            inputStream = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (listener != null) {
                listener.onTransferEnd();
            }
        }
    }
}
