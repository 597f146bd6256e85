// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads local files (a path or a file:// URI) itself and hands every other URI to the base source. */
public final class DefaultDataSource implements DataSource {
    private final TransferListener<? super DataSource> listener;
    private final DataSource baseDataSource;
    private DataSource current;
    private InputStream file;
    private Uri uri;

    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener,
            DataSource baseDataSource) {
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            current = baseDataSource;
            return current.open(dataSpec);
        }
        File f = new File(uri.getPath());
        file = new FileInputStream(f);
        if (listener != null) listener.onTransferStart(this, dataSpec);
        return f.length();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (current != null) return current.read(buffer, offset, readLength);
        int read = file.read(buffer, offset, readLength);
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
        if (current != null) {
            current.close();
            current = null;
        } else if (file != null) {
            file.close();
            file = null;
            if (listener != null) listener.onTransferEnd(this);
        }
    }
}
