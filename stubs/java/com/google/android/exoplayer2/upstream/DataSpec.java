// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Where to read from: the whole resource at a URI. */
public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "DataSpec[" + uri + "]";
    }
}
