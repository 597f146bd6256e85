// Stand-in for ExoPlayer 2 (r2.2 API): a player that renders nothing; see README.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.Collections;
import java.util.List;

/** Holds the current cues; the stand-in player decodes no subtitles, so it never receives any and draws nothing. */
public final class SubtitleView extends View implements TextRenderer.Output {
    private List<Cue> cues = Collections.emptyList();

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCues(List<Cue> cues) {
        setCues(cues);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : cues;
        invalidate();
    }
}
