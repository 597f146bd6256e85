// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps each track group to the renderer of its type, then selects per renderer: nothing for a
 * disabled renderer, the override for its groups if one is set, otherwise the subclass's choice.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    /** Which groups each renderer was given. Every renderer handles every format it is given. */
    public static final class MappedTrackInfo {
        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** Always RendererCapabilities.FORMAT_HANDLED. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return RendererCapabilities.FORMAT_HANDLED;
        }

        /** 8 (ADAPTIVE_SEAMLESS) for a video group of several variants, else 0 (ADAPTIVE_NOT_SUPPORTED). */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            return rendererTrackTypes[rendererIndex] == C.TRACK_TYPE_VIDEO
                    && trackGroups[rendererIndex].get(groupIndex).length > 1 ? 8 : 0;
        }
    }

    /** Plays the given tracks of one group of a renderer, instead of the default choice. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public TrackSelection createTrackSelection(TrackGroupArray groups) {
            return factory.createTrackSelection(groups.get(groupIndex), tracks);
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) return true;
            }
            return false;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private MappedTrackInfo currentMappedTrackInfo;
    private TrackGroupArray mappedGroups;

    /** The subclass's choice for a renderer of {@code trackType} given {@code groups} (not empty). */
    protected abstract TrackSelection selectTrack(int trackType, TrackGroupArray groups);

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled ? disabledRenderers.add(rendererIndex) : disabledRenderers.remove(rendererIndex)) invalidate();
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        if (rendererOverrides == null) overrides.put(rendererIndex, rendererOverrides = new HashMap<>());
        // Keys are compared by identity here (see TrackGroupArray), so only the array from
        // getCurrentMappedTrackInfo finds this override.
        rendererOverrides.put(groups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        return rendererOverrides == null ? null : rendererOverrides.get(groups);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        if (overrides.remove(rendererIndex) != null) invalidate();
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
        int count = rendererTrackTypes.length;
        if (trackGroups != mappedGroups) {
            // Map once per media, so that overrides keyed by a renderer's groups stay valid.
            TrackGroupArray[] rendererGroups = new TrackGroupArray[count];
            for (int r = 0; r < count; r++) {
                List<TrackGroup> groups = new ArrayList<>();
                for (int g = 0; g < trackGroups.length; g++) {
                    TrackGroup group = trackGroups.get(g);
                    // Here a group goes to every renderer of its type. ExoPlayer maps each group
                    // to a single renderer, chosen by format support.
                    if (MimeTypes.getTrackType(group.getFormat(0).sampleMimeType) == rendererTrackTypes[r]) {
                        groups.add(group);
                    }
                }
                rendererGroups[r] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            }
            currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererGroups);
            mappedGroups = trackGroups;
        }
        TrackSelection[] selections = new TrackSelection[count];
        for (int r = 0; r < count; r++) {
            TrackGroupArray groups = currentMappedTrackInfo.getTrackGroups(r);
            if (getRendererDisabled(r) || groups.length == 0) continue;
            SelectionOverride override = getSelectionOverride(r, groups);
            selections[r] = override != null ? override.createTrackSelection(groups)
                    : selectTrack(rendererTrackTypes[r], groups);
        }
        return new TrackSelectionArray(selections);
    }
}
