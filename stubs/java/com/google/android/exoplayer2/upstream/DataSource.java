// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the resource; returns its length in bytes or {@code C.LENGTH_UNSET}. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or {@code C.RESULT_END_OF_INPUT}. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
