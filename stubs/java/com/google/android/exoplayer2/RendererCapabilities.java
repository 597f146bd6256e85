// Stand-in for ExoPlayer 2 (r2.2 API): the format support value that the track selector reports.
package com.google.android.exoplayer2;

public interface RendererCapabilities {
    int FORMAT_HANDLED = 0b11;
}
