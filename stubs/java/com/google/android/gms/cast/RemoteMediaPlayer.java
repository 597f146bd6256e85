// Stand-in for Google Play services cast RemoteMediaPlayer: the Cast Companion Library stand-in supplies its status; see README.
package com.google.android.gms.cast;

public class RemoteMediaPlayer {

    /** The latest status, or null when nothing is loaded. */
    public MediaStatus getMediaStatus() {
        // Always null here.
        return null;
    }
}
