/*
 * Hosts PlaybackControlFragment, found by id after the layout is inflated, and passes it any later
 * launch Intent through onNewIntent. The static factories build launch Intents for a single
 * episode, optionally with a total duration, or for a list of episode ids with an optional start
 * position. They share the key "extra_sender", which holds the episode title or the given audio
 * title. The activity also maps shoulder buttons to skip commands, pauses when its visible-behind
 * state is cancelled, and on stop sends a stop event only if playback is still running.
 */
package com.priraro.newton.tv.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.priraro.newton.R;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.tv.ui.fragment.PlaybackControlFragment;
import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PlaybackOverlayActivity extends Activity {
    private PlaybackControlFragment playbackFragment;

    private boolean backPressed;

    public static Intent createIntent(Context context, Episode episode) {
        Intent starter = new Intent(context, PlaybackOverlayActivity.class);
        // The Episode travels as an Intent extra, so the episode object must be a type that
        // putExtra accepts.
        starter.putExtra("arg_episode", episode);
        starter.putExtra("extra_sender", episode.getTitle());
        return starter;
    }

    public static Intent createIntentWithDuration(Context context, Episode episode, long totalDuration) {
        Intent starter = new Intent(context, PlaybackOverlayActivity.class);
        starter.putExtra("arg_episode", episode);
        starter.putExtra("arg_duration", totalDuration);
        starter.putExtra("extra_sender", episode.getTitle());
        return starter;
    }

    public static Intent createSeriesIntent(Context context, ArrayList<Integer> episodeIds, String audioTitle) {
        Intent intent = new Intent(context, PlaybackOverlayActivity.class);
        // Series launches carry only episode ids, not Episode objects, and so have no
        // "arg_episode" extra.
        intent.putIntegerArrayListExtra("arg_series", episodeIds);
        intent.putExtra("extra_sender", audioTitle);
        return intent;
    }

    public static Intent createSeriesIntentAtPosition(Context context, ArrayList<Integer> episodeIds, String audioTitle, int position) {
        Intent intent = new Intent(context, PlaybackOverlayActivity.class);
        intent.putIntegerArrayListExtra("arg_series", episodeIds);
        intent.putExtra("extra_sender", audioTitle);
        intent.putExtra("arg_position", position);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(PlaybackOverlayActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_playback);
        playbackFragment = (PlaybackControlFragment) getFragmentManager()
                .findFragmentById(R.id.playback_controls_fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch Intent delivered to an existing instance is forwarded to the fragment,
        // which is found once in onCreate.
        playbackFragment.updateFromIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stop event is sent only if playback is neither paused nor already stopped, so a
        // paused or finished episode does not send a second one.
        if (playbackFragment != null && !playbackFragment.isPlaybackPaused() && !playbackFragment.isPlaybackStopped()) {
            playbackFragment.sendStopEvent();
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        // Pausing through the session when visible-behind is cancelled stops playback from
        // continuing once the activity no longer shows behind another one.
        getMediaController().getTransportControls().pause();
        super.onVisibleBehindCanceled();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // R1 and L1 are consumed here as skip commands; every other key keeps the default
            // handling and its return value.
            case KeyEvent.KEYCODE_BUTTON_R1:
                getMediaController().getTransportControls().skipToNext();
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                getMediaController().getTransportControls().skipToPrevious();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Set before the superclass call, which finishes with this result.
        backPressed = true;
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * Tells a caller whether the activity is finishing because of a back press rather than some
     * other reason.
     */
    public boolean isBackPressed() {
        return backPressed;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(PlaybackOverlayActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(PlaybackOverlayActivity.class.getName());
        super.onStart();
    }
}
