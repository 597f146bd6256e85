// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.LoadingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HLS stream. Reads the master playlist (variants become one video group, audio and subtitle
 * renditions one group each) and the first variant's media playlist, whose #EXTINF durations add up
 * to the duration. A master URI that is itself a media playlist gives one video track.
 */
public final class HlsMediaSource extends LoadingMediaSource {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(?:\"([^\"]*)\"|([^,]*))");

    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected long load() throws IOException {
        // Only playlists are read, and a live playlist only once. ExoPlayer fetches segments and
        // reloads live playlists.
        String[] lines = readPlaylist(uri);
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> renditions = new ArrayList<>();
        Uri mediaPlaylist = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> attributes = attributes(line);
                String resolution = attributes.get("RESOLUTION");
                String[] size = resolution == null ? new String[] {"-1", "-1"} : resolution.split("x");
                variants.add(Format.createVideoContainerFormat(Integer.toString(variants.size()),
                        MimeTypes.APPLICATION_M3U8, MimeTypes.VIDEO_H264, attributes.get("CODECS"),
                        Integer.parseInt(attributes.get("BANDWIDTH")), Integer.parseInt(size[0]),
                        Integer.parseInt(size[1]), Format.NO_VALUE, null));
                while (++i < lines.length && (lines[i].trim().isEmpty() || lines[i].startsWith("#"))) {
                    // skip to the variant's URI line
                }
                if (mediaPlaylist == null && i < lines.length) {
                    mediaPlaylist = Uri.parse(URI.create(uri.toString()).resolve(lines[i].trim()).toString());
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String type = attributes.get("TYPE");
                int flags = ("YES".equals(attributes.get("DEFAULT")) ? C.SELECTION_FLAG_DEFAULT : 0)
                        | ("YES".equals(attributes.get("FORCED")) ? C.SELECTION_FLAG_FORCED : 0);
                if ("SUBTITLES".equals(type)) {
                    renditions.add(new TrackGroup(Format.createTextContainerFormat(attributes.get("NAME"),
                            MimeTypes.APPLICATION_M3U8, MimeTypes.TEXT_VTT, null, Format.NO_VALUE, flags,
                            attributes.get("LANGUAGE"))));
                } else if ("AUDIO".equals(type) && attributes.containsKey("URI")) {
                    renditions.add(new TrackGroup(Format.createAudioContainerFormat(attributes.get("NAME"),
                            MimeTypes.APPLICATION_M3U8, MimeTypes.AUDIO_AAC, null, Format.NO_VALUE,
                            Format.NO_VALUE, Format.NO_VALUE, null, flags, attributes.get("LANGUAGE"))));
                }
            }
        }
        if (mediaPlaylist != null) {
            lines = readPlaylist(mediaPlaylist);
        } else {
            variants.add(Format.createVideoContainerFormat("0", MimeTypes.APPLICATION_M3U8, MimeTypes.VIDEO_H264,
                    null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
        }
        double seconds = 0;
        boolean hasSegments = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",", 2)[0].trim());
                hasSegments = true;
            }
        }
        if (!hasSegments) throw new IOException("Playlist has no segments: " + uri);
        renditions.add(0, new TrackGroup(variants.toArray(new Format[0])));
        setTrackGroups(renditions.toArray(new TrackGroup[0]));
        return Math.round(seconds * 1000);
    }

    private String[] readPlaylist(Uri playlistUri) throws IOException {
        String text = readText(playlistUri, false).trim();
        if (!text.startsWith("#EXTM3U")) throw new IOException("Input does not start with the #EXTM3U header");
        return text.split("\r?\n");
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        return attributes;
    }

    @Override
    protected void notifyLoadError(DataSpec dataSpec, long loadDurationMs, IOException error) {
        if (eventListener != null) {
            // bytesLoaded is always 0 and wasCanceled is false here. ExoPlayer reports the bytes
            // actually read.
            eventListener.onLoadError(dataSpec, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null,
                    C.SELECTION_REASON_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET, SystemClock.elapsedRealtime(),
                    loadDurationMs, 0, error, false);
        }
    }
}
