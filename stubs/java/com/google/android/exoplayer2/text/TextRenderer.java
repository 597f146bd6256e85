// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.text;

import java.util.List;

/** Only the output interface: the stand-in decodes no subtitles, so outputs receive no cues. */
public final class TextRenderer {
    public interface Output {
        void onCues(List<Cue> cues);
    }

    /**
     * Cannot be built here, unlike ExoPlayer's renderer.
     */
    private TextRenderer() {
    }
}
