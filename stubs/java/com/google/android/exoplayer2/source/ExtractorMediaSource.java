// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A progressive file (http(s), a path or file://). The stand-in reads only its first line,
 * {@code #MEDIA duration_ms=<n>}, which gives the duration; anything else is an unreadable stream.
 */
public final class ExtractorMediaSource extends LoadingMediaSource {
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private static final Pattern HEADER = Pattern.compile("^#MEDIA\\b.*?\\bduration_ms=(\\d+)");

    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected long load() throws IOException {
        Matcher header = HEADER.matcher(readText(uri, true));
        if (!header.find()) throw new IOException("None of the available extractors could read the stream: " + uri);
        // Any stream with the header becomes one MP4/H.264 video track. Nothing past the first
        // line is read.
        setTrackGroups(new TrackGroup(Format.createVideoContainerFormat("0", MimeTypes.VIDEO_MP4,
                MimeTypes.VIDEO_H264, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                null)));
        return Long.parseLong(header.group(1));
    }

    @Override
    protected void notifyLoadError(DataSpec dataSpec, long loadDurationMs, IOException error) {
        if (eventListener != null) eventListener.onLoadError(error);
    }
}
