// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.extractor;

/**
 * Empty here. ExoPlayer's factory creates its format extractors.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
