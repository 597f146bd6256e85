// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a resource over http(s) with HttpURLConnection; call it off the main thread. */
public class DefaultHttpDataSource implements HttpDataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;

    private final String userAgent;
    private final TransferListener<? super DefaultHttpDataSource> listener;
    private HttpURLConnection connection;
    private InputStream in;
    private Uri uri;

    public DefaultHttpDataSource(String userAgent, TransferListener<? super DefaultHttpDataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // Connection and read failures surface here as plain IOExceptions, while ExoPlayer wraps
        // them in HttpDataSourceException; only a non-2xx status gets its own exception type.
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLIS);
        connection.setReadTimeout(DEFAULT_READ_TIMEOUT_MILLIS);
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            throw new InvalidResponseCodeException(code, dataSpec);
        }
        in = connection.getInputStream();
        if (listener != null) listener.onTransferStart(this, dataSpec);
        long length = connection.getContentLengthLong();
        return length < 0 ? C.LENGTH_UNSET : length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = in.read(buffer, offset, readLength);
        if (read < 0) return C.RESULT_END_OF_INPUT;
        if (listener != null) listener.onBytesTransferred(this, read);
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (in != null) {
                in.close();
                if (listener != null) listener.onTransferEnd(this);
            }
        } finally {
            in = null;
            if (connection != null) connection.disconnect();
            connection = null;
        }
    }
}
