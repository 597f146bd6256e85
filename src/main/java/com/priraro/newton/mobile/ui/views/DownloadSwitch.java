package com.priraro.newton.mobile.ui.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.priraro.newton.R;

/**
 * This class should be used for "Download" switch next to listing article/episode
 */
public class DownloadSwitch extends SwitchCompat {
	private static final String TAG = DownloadSwitch.class.getSimpleName();

	public DownloadSwitch(Context context) {
		super(context);
		initResources(null);
	}

	public DownloadSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(attrs);
	}

	public DownloadSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(attrs);
	}

	/**
	 * Track and thumb are always replaced here, so XML attributes for them are overridden; attrs
	 * is not read.
	 */
	private void initResources(AttributeSet attrs) {
		setTrackResource(R.drawable.download_switch_track_state); // Set track state drawable (with selection)
		setThumbResource(R.drawable.download_switch_thumb_state); // Set thumb state drawable (with selection)

	}

	/**
	 * Visibility follows clickability: a non-clickable switch is hidden and takes no layout space
	 * (GONE), a clickable one is shown.
	 */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		if (clickable) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}
}
