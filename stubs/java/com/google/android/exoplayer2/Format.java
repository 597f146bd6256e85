// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2;

import java.util.List;

/** Describes one track: a video variant, an audio or a subtitle rendition. */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final float pixelWidthHeightRatio = 1f;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;
    public final String language;

    private Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
            int width, int height, float frameRate, int channelCount, int sampleRate, int selectionFlags,
            String language) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.selectionFlags = selectionFlags;
        this.language = language;
    }

    public static Format createVideoContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int width, int height, float frameRate, List<byte[]> initializationData) {
        // The initialization data argument is dropped here; ExoPlayer keeps it in the format's
        // initializationData field.
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, frameRate,
                NO_VALUE, NO_VALUE, 0, null);
    }

    public static Format createAudioContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int channelCount, int sampleRate, List<byte[]> initializationData,
            int selectionFlags, String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                channelCount, sampleRate, selectionFlags, language);
    }

    public static Format createTextContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int selectionFlags, String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, selectionFlags, language);
    }

    /**
     * There is no equals or hashCode here, so formats compare by identity; ExoPlayer's Format
     * compares them by their field values.
     */
    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", " + width + "x" + height + ", "
                + language + ")";
    }
}
