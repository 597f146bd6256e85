/*
 * Drives an on-screen playback overlay for an ExoVideoPlayer wrapper: it binds buttons, seek bar,
 * time labels and titles found under the activity's mediaController view. One Handler serves two
 * messages, a seek-bar refresh that reschedules itself and a delayed auto-hide. show fades the
 * overlay and toolbar in, restarts the refresh and re-arms the hide timer, while hide fades them
 * out and stops the refresh when its animation ends, posting HideNavigationEvent on the EventBus
 * both ways. Clicks act on the player directly or are forwarded to registered listeners, so
 * setPlayer or attachPlayer must run before any control is used; updateSupportButtons builds the
 * TrackSelectionHelper the subtitles button needs.
 */
package com.priraro.newton.mobile.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priraro.newton.R;
import com.priraro.newton.common.event.HideNavigationEvent;
import com.priraro.newton.common.player.ExoVideoPlayer;
import com.priraro.newton.common.player.MediaControllerUpdate;
import com.priraro.newton.common.player.TrackSelectionHelper;
import com.priraro.newton.common.utils.PlayerUtil;
import com.priraro.newton.common.utils.TypefaceFactory;
import com.priraro.newton.tv.ui.presenter.listener.AnimationListenerImpl;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MediaController implements View.OnClickListener, MediaControllerUpdate {
	/**
	 * Jump of 15 seconds used by fast forward and rewind.
	 */
	private static final int MS_TO_SKIP = 15000;
	/**
	 * Created in the constructor, so both messages run on that thread's looper.
	 */
	private final Handler handler;
	private View controllerView;
	private Toolbar toolbar;
	private ExoVideoPlayer player;
	private Activity activity;
	private ImageButton playPauseButton;
	private ImageButton fastForwardButton;
	private ImageButton skipNextButton;
	private ImageButton skipPreviousButton;
	private ImageButton rewindButton;
	private AppCompatSeekBar seekBar;
	private TextView currentTimeView;
	private TextView endTimeView;
	/**
	 * userSeeking is true between the start and the end of a drag; while set, updateProgress does
	 * nothing and the refresh loop stops rescheduling.
	 */
	private boolean controlsVisible, userSeeking;
	/**
	 * One buffer reused by formatTime, which clears it before each use.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;
	private TextView titleView;
	private TextView subtitleView;

	private TrackSelectionHelper trackSelectionHelper;
	private ImageButton subtitlesButton;
	private ImageButton audioTrackButton;
	private List<MediaControllerButtonListener> buttonListeners;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button click re-arms the auto-hide to 5 seconds before the action runs.
			show(5000);

			switch (v.getId()) {
				case R.id.playPauseButton:
					togglePlayPause();
					break;
				case R.id.skipToPreviousButton:
					notifySkipPrevious();
					break;
				case R.id.rewindButton:
					notifyRewind();
					break;
				case R.id.fastForwardButton:
					notifyFastForward();
					break;
				case R.id.skipToNextButton:
					notifySkipNext();
					break;
				default:
					break;
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the overlay up during a drag, and removing pending
			// refreshes stops the bar jumping under the finger.
			show(3600000);
			userSeeking = true;
			handler.removeMessages(MSG_UPDATE_SEEK_BAR);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				long duration = player.getDuration();
				// The seek bar runs 0 to 1000, so progress is per mille of the duration, e.g. 250
				// of a 600000 ms item seeks to 150000 ms.
				long newPosition = (duration * progress) / 1000L;
				player.seekTo((int) newPosition);
				if (currentTimeView != null) {
					currentTimeView.setText(formatTime((int) newPosition));
				}
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// The flag is cleared before updateProgress, which would otherwise return without
			// refreshing anything.
			userSeeking = false;
			updateProgress();
			updatePlayPauseButton();
			show(5000);
		}
	};

	private void notifySkipNext() {
		for (MediaControllerButtonListener listener : buttonListeners) {
			listener.onSkipNext();
		}
	}

	private void notifySkipPrevious() {
		for (MediaControllerButtonListener listener : buttonListeners) {
			listener.onSkipPrevious();
		}
	}

	private void notifyFastForward() {
		// Target is the current position plus 15 s, e.g. 40000 ms becomes 55000 ms; listeners get
		// the new target.
		int position = (int) (player.getCurrentPosition() + MS_TO_SKIP);
		player.seekTo(position);
		updateProgress();
		for (MediaControllerButtonListener listener : buttonListeners) {
			listener.onFastForward(position);
		}
	}

	private void notifyRewind() {
		// Target is the current position minus 15 s, passed on to listeners after the seek.
		long position = (int) (player.getCurrentPosition() - MS_TO_SKIP);
		player.seekTo((int) position);
		updateProgress();
		for (MediaControllerButtonListener listener : buttonListeners) {
			listener.onRewind(position);
		}
	}

	/**
	 * Message codes for the shared handler: 2 refreshes the seek bar, 1 hides the overlay.
	 */
	private static final int MSG_UPDATE_SEEK_BAR = 2;
	private static final int MSG_HIDE_CONTROLLER = 1;

	public MediaController(Activity activity) {
		this.controllerView = activity.findViewById(R.id.mediaController);
		this.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		buttonListeners = new ArrayList<>();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_UPDATE_SEEK_BAR:
						int pos = updateProgress();
						// keep refreshing roughly on each full second while playing and visible
						if (!userSeeking && controlsVisible && player.isPlaying()) {
							msg = obtainMessage(MSG_UPDATE_SEEK_BAR);
							// The delay lands the next refresh on the next whole second, e.g.
							// position 12300 ms waits 700 ms to reach 13000.
							sendMessageDelayed(msg, 1000 - (pos % 1000));
						}
						break;
					case MSG_HIDE_CONTROLLER:
						hide();
						break;
				}
			}
		};

		playPauseButton = (ImageButton) controllerView.findViewById(R.id.playPauseButton);
		fastForwardButton = (ImageButton) controllerView.findViewById(R.id.fastForwardButton);
		skipNextButton = (ImageButton) controllerView
				.findViewById(R.id.skipToNextButton);
		skipPreviousButton = (ImageButton) controllerView
				.findViewById(R.id.skipToPreviousButton);
		rewindButton = (ImageButton) controllerView.findViewById(R.id.rewindButton);
		seekBar = (AppCompatSeekBar) controllerView.findViewById(R.id.seekBar);
		currentTimeView = (TextView) controllerView.findViewById(R.id.currentTime);
		endTimeView = (TextView) controllerView.findViewById(R.id.endTime);
		titleView = (TextView) controllerView.findViewById(R.id.title);
		subtitleView = (TextView) controllerView.findViewById(R.id.subtitle);

		// Listeners
		playPauseButton.setOnClickListener(buttonClickListener);
		fastForwardButton.setOnClickListener(buttonClickListener);
		rewindButton.setOnClickListener(buttonClickListener);
		skipPreviousButton.setOnClickListener(buttonClickListener);
		skipNextButton.setOnClickListener(buttonClickListener);

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// The maximum of 1000 matches the per-mille mapping used in onProgressChanged and
		// updateProgress.
		seekBar.setMax(1000);

		subtitleView.setTypeface(TypefaceFactory.getEcoSansLight(subtitleView.getContext()));

		titleView.setTypeface(TypefaceFactory.getEcoSansLight(titleView.getContext()));

		subtitlesButton = (ImageButton) controllerView.findViewById(R.id.subtitlesButton);
		audioTrackButton = (ImageButton) controllerView.findViewById(R.id.audioTrackButton);
		// These two buttons go to this class's onClick, not to buttonClickListener, so they do not
		// re-arm auto-hide.
		subtitlesButton.setOnClickListener(this);
		audioTrackButton.setOnClickListener(this);
	}

	public void setPlayer(ExoVideoPlayer player) {
		this.player = player;
		// Registers back with the player so it can call updateSupportButtons once tracks are
		// known.
		this.player.setMediaControllerUpdate(this);
	}

	public void attachPlayer(ExoVideoPlayer player, Activity activity) {
		setPlayer(player);
		// The activity is kept for the TrackSelectionHelper made in updateSupportButtons;
		// setPlayer alone leaves it null.
		this.activity = activity;
	}

	public void addButtonListener(MediaControllerButtonListener buttonListener) {
		buttonListeners.add(buttonListener);
	}

	public void hide() {
		// Only a visible overlay animates out; the view goes GONE and the refresh stops at the end
		// of the fade, so the controls remain on screen during it.
		if (controlsVisible) {
			Animation anim = AnimationUtils.loadAnimation(controllerView.getContext(), R.anim.fade_out);
			// Fill-after keeps the faded state once the animation finishes.
			anim.setFillAfter(true);

			Animation toolbarAnim = AnimationUtils.loadAnimation(controllerView.getContext(), R.anim.fade_out);
			toolbarAnim.setFillAfter(true);
			anim.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					controllerView.setVisibility(View.GONE);
					handler.removeMessages(MSG_UPDATE_SEEK_BAR);
					EventBus.getDefault().post(new HideNavigationEvent(false));
				}
			});
			// Clearing cancels a fade still running so the new one starts from a clean state.
			controllerView.clearAnimation();
			toolbar.clearAnimation();
			controllerView.startAnimation(anim);
			toolbar.startAnimation(toolbarAnim);
		}
		controlsVisible = false;
	}

	public void show(final int hideTime) {
		// A hidden overlay is refreshed and faded in; a visible one skips the fade, so show(5000)
		// while visible just pushes the hide 5 s further out.
		if (!controlsVisible) {
			updateProgress();
			controlsVisible = true;
			controllerView.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(controllerView.getContext(), R.anim.fade_in);
			anim.setFillAfter(true);

			Animation toolbarAnim = AnimationUtils.loadAnimation(controllerView.getContext(), R.anim.fade_in);
			toolbarAnim.setFillAfter(true);

			anim.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					EventBus.getDefault().post(new HideNavigationEvent(true));
				}
			});

			controllerView.clearAnimation();
			toolbar.clearAnimation();
			controllerView.startAnimation(anim);
			toolbar.startAnimation(toolbarAnim);

		}

		updatePlayPauseButton();

		// Starts the refresh loop, then replaces any pending hide so only one hide timer is ever
		// queued.
		handler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);
		handler.removeMessages(MSG_HIDE_CONTROLLER);
		Message msg = handler.obtainMessage(MSG_HIDE_CONTROLLER);
		handler.sendMessageDelayed(msg, hideTime);
	}

	public void release() {
		// Dropping both messages stops handler callbacks after teardown; the player reference
		// itself is kept.
		handler.removeMessages(MSG_HIDE_CONTROLLER);
		handler.removeMessages(MSG_UPDATE_SEEK_BAR);
		trackSelectionHelper = null;
	}

	public boolean isShowing() {
		return controlsVisible;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
	}

	private void togglePlayPause() {
		// Play-when-ready is set to the opposite of the current playing state before the icon is
		// refreshed.
		player.setPlayWhenReady(!player.isPlaying());
		updatePlayPauseButton();
		for (MediaControllerButtonListener listener : buttonListeners) {
			listener.onPlayPause();
		}
	}

	public void showNavigationButtons() {
		skipNextButton.setVisibility(View.VISIBLE);
		skipPreviousButton.setVisibility(View.VISIBLE);
	}

	public void hideNavigationButtons() {
		skipNextButton.setVisibility(View.GONE);
		skipPreviousButton.setVisibility(View.GONE);
	}

	private int updateProgress() {
		int position = 0;
		// Returns the position in ms, or 0 when no player is set or the user is dragging.
		if (player != null && !userSeeking) {
			position = (int) player.getCurrentPosition();
			int duration = (int) player.getDuration();
			if (seekBar != null) {
				// The duration check avoids dividing by zero, e.g. 30000 ms of 120000 ms gives 250
				// per mille.
				if (duration > 0) {
					long pos = 1000L * position / duration;
					seekBar.setProgress((int) pos);
				}
				int percent = player.getBufferedPercentage();
				// Buffered percentage 0 to 100 is scaled by 10 to the bar's 0 to 1000 range.
				seekBar.setSecondaryProgress(percent * 10);
			}

			if (endTimeView != null) {
				endTimeView.setText(formatTime(duration));
			}
			if (currentTimeView != null) {
				currentTimeView.setText(formatTime(position));
			}
		}

		return position;
	}

	private String formatTime(int timeMs) {
		// Hours appear only when non-zero, e.g. 3725000 ms gives 1:02:05 and 65000 ms gives 01:05.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to the shared buffer, so it is emptied first or earlier text would
		// be returned too.
		formatBuilder.setLength(0);
		return hours > 0
				? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
				: formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	private void updatePlayPauseButton() {
		boolean playing = player.isPlaying();
		if (playing) {
			playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
		}
	}

	@Override
	public void updateSupportButtons(DefaultTrackSelector trackSelector, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		// Without mapped track info, e.g. before tracks are known, the buttons and helper are left
		// unchanged.
		if (mappedTrackInfo != null) {

			trackSelectionHelper = new TrackSelectionHelper(activity, trackSelector, adaptiveVideoTrackSelectionFactory);
			// Subtitles start hidden and reappear only for a non-empty, validated text renderer;
			// its renderer index goes in the tag, and with several such renderers the last one
			// wins.
			subtitlesButton.setVisibility(View.GONE);

			for (int i = 0; i < mappedTrackInfo.length; i++) {
				TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
				if (trackGroups.length != 0) {
					if (PlayerUtil.validateTrack(trackGroups)) {
						int trackType = player.getPlayer().getRendererType(i);
						switch (trackType) {
							case C.TRACK_TYPE_TEXT:
								subtitlesButton.setVisibility(View.VISIBLE);
								subtitlesButton.setTag(i);
								break;
							default:
								break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.subtitlesButton:
				// The renderer index stored as the tag in updateSupportButtons tells the helper
				// which renderer's tracks to offer.
				trackSelectionHelper.createTrackSelectionDialog("Subtitles", (Integer) v.getTag());
				break;
			case R.id.audioTrackButton:
				trackSelectionHelper.createTrackSelectionDialog("Audio", (Integer) v.getTag());
				break;
		}

	}

	/**
	 * Callbacks fire after the controller has already acted; onFastForward and onRewind receive
	 * the new target position.
	 */
	public interface MediaControllerButtonListener {
		void onPlayPause();

		void onFastForward(long currentPosition);

		void onSkipNext();

		void onRewind(long position);

		void onSkipPrevious();
	}
}
