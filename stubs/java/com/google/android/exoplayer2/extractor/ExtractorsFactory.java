// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.extractor;

/** Marker: the stand-in has one "extractor", which reads the {@code #MEDIA duration_ms=} header. */
public interface ExtractorsFactory {
}
