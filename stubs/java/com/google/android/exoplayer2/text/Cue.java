// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.text;

public class Cue {
    public final CharSequence text;

    /**
     * Holds only text. ExoPlayer's Cue also carries layout fields.
     */
    public Cue(CharSequence text) {
        this.text = text;
    }
}
