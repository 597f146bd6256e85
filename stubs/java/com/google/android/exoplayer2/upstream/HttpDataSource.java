// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** The server answered with a status outside 2xx. */
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode, DataSpec dataSpec) {
            super("Response code: " + responseCode + " for " + dataSpec.uri);
            this.responseCode = responseCode;
        }
    }
}
