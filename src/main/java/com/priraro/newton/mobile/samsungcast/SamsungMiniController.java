/*
 * A cast mini-controller view that inflates its layout, binds its child views and registers with
 * the CastManager singleton while attached to a window. Callers push the title, subtitle, icon
 * uri, play/pause state, playlist flag and progress through the SMiniController setters, and the
 * play/pause and skip buttons send commands back to CastManager. Icons are fetched asynchronously;
 * iconTask and iconUri track the latest request so that only it is applied, and detaching cancels
 * it. Progress changes are posted through a Handler made in the constructor, and several interface
 * methods are left empty.
 */
package com.priraro.newton.mobile.samsungcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priraro.newton.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.utils.FetchBitmapTask;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

/*
 * Mini controller for Samsung casting: shows the current media's icon, title and
 * subtitle with play/pause and skip controls, driven by the CastManager.
 */
public class SamsungMiniController extends RelativeLayout implements SMiniController {

    public static final String TAG = SamsungMiniController.class.getSimpleName();
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view;
     * setProgress uses it to apply bar changes there.
     */
    private Handler handler;
    private Drawable stopDrawable;
    private Drawable pauseDrawable;
    private Drawable playDrawable;
    protected ImageView iconView;
    private ImageView upcomingIconView;
    protected TextView titleView;
    protected TextView subtitleView;
    private TextView upcomingTitleView;
    protected ImageView playPauseButton;
    protected ImageView skipButton;
    protected ProgressBar loadingView;
    private View upcomingContainer;
    private View currentContainer;
    private View upcomingPlayButton;
    private View upcomingStopButton;
    private ProgressBar progressBar;
    private CastManager castManager;

    /**
     * Uri of the most recent icon request; setIcon(Uri) compares against it to skip a repeated
     * fetch.
     */
    private Uri iconUri;
    /**
     * The fetch in flight, or null when none; the task clears it itself after applying its bitmap,
     * but only while it is still the current one.
     */
    private FetchBitmapTask iconTask;
    /**
     * Starts as a buffered stream; progress updates and the progress bar are suppressed only for a
     * live stream.
     */
    private int streamType = MediaInfo.STREAM_TYPE_BUFFERED;

    public SamsungMiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before bindViews, because findViewById only finds children once the
        // layout is inflated into this view.
        LayoutInflater.from(context).inflate(R.layout.s_mini_controller, this);

        // Loaded once here so setPlaybackAction can swap icons without reloading resources.
        pauseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_mini_controller_pause);
        playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_mini_controller_play);
        stopDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_mini_controller_stop);

        handler = new Handler();

        castManager = CastManager.getInstance();

        bindViews();
        // Listeners are set after bindViews because they reference playPauseButton and skipButton,
        // which are null until then.
        setupListeners();
    }

    private void setupListeners() {
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button sends the opposite of the current state: while playing it sends
                // pauseIntent, otherwise playIntent.
                if (castManager.isPlaying()) {
                    castManager.handleIntent(CastManager.pauseIntent);
                } else {
                    castManager.handleIntent(CastManager.playIntent);
                }
            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                castManager.next();
            }
        });
    }

    /**
     * Each cast must match the view type declared for that id in s_mini_controller.
     */
    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.icon_view);
        titleView = (TextView) findViewById(R.id.title_view);
        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        skipButton = (ImageView) findViewById(R.id.skip);
        loadingView = (ProgressBar) findViewById(R.id.loading_view);
        currentContainer = findViewById(R.id.container_current);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        upcomingIconView = (ImageView) findViewById(R.id.icon_view_upcoming);
        upcomingTitleView = (TextView) findViewById(R.id.title_view_upcoming);
        upcomingContainer = findViewById(R.id.container_upcoming);
        upcomingPlayButton = findViewById(R.id.play_upcoming);
        upcomingStopButton = findViewById(R.id.stop_upcoming);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lets CastManager reach this view; it becomes visible at once if media is
        // already playing, otherwise its current visibility stays.
        castManager.addController(this);
        if(castManager.isPlaying()) setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop a pending icon fetch so it cannot touch views after the controller leaves the
        // window, and forget its uri so the same icon is fetched again after a reattach.
        if (iconTask != null) {
            iconTask.cancel(true);
            iconTask = null;
            iconUri = null;
        }
        // Unregistered last so the manager stops addressing a view that has left the window.
        castManager.removeController(this);
    }

    @Override
    public void setIcon(Uri uri) {
        // A repeat of the current uri returns early, e.g. setIcon(a) then setIcon(a) fetches once;
        // a different uri cancels the older task first so a slow earlier fetch cannot overwrite
        // the newer icon.
        if (iconUri != null && iconUri.equals(uri)) {
            return;
        }

        iconUri = uri;
        if (iconTask != null) {
            iconTask.cancel(true);
        }
        iconTask = new FetchBitmapTask() {
            @Override
            protected void onPostExecute(Bitmap obj) {
                applyBitmap(obj);
            }

            protected void applyBitmap(Bitmap iconBitmap) {
                Bitmap bmp;
                // A null result from the fetch falls back to the bundled placeholder art.
                if (iconBitmap == null) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.album_art_placeholder);
                } else {
                    bmp = iconBitmap;
                }
                setIcon(bmp);
                // Clearing only when this task is still current keeps the handle to a newer task
                // that replaced it, which detach and the next setIcon need to cancel.
                if (this == iconTask) {
                    iconTask = null;
                }
            }
        };
        iconTask.execute(uri);
    }

    /**
     * Sets the icon bitmap to be shown in the MiniController.
     *
     * @param bm the bitmap to show
     */
    public void setIcon(Bitmap bm) {
        iconView.setImageBitmap(bm);
    }

    /**
     * Sets the title text in the MiniController.
     */
    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setPlaybackStatus(int state, int idleReason) {
    }

    @Override
    public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {
        //ignore
    }

    @Override
    public void setStreamType(int streamType) {
        //ignore
    }

    /**
     * Updates the status of the progress bar displayed in the MiniController.
     *
     * @param progress
     *            Current position of the media.
     * @param duration
     *            Duration (or length) of the media.
     */
    @Override
    public void setProgress(final int progress, final int duration) {
        // For a live stream the bar is left untouched; the update is posted to the handler's
        // thread because this may be called from elsewhere.
        if (streamType != MediaInfo.STREAM_TYPE_LIVE && progressBar != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The maximum is set before the position so the position is not clamped to the
                    // old maximum, e.g. old max 100 and new values 5000 of 10000 would otherwise
                    // stick at 100.
                    progressBar.setMax(duration);
                    progressBar.setProgress(progress);
                }
            });
        }
    }

    public void setProgressVisibility(boolean visible) {
        if (progressBar != null) {
            // INVISIBLE keeps the bar's layout space; a live stream keeps it hidden even when
            // visible is true.
            progressBar.setVisibility(visible && streamType != MediaInfo.STREAM_TYPE_LIVE ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void setUpcomingVisibility(boolean visible) {
        //ignore
    }

    @Override
    public void setUpcomingItem(MediaQueueItem item) {
        //ignore
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setCurrentVisibility(boolean visible) {
        // GONE removes the current-item container from layout entirely, unlike the INVISIBLE used
        // for the bar and skip button.
        currentContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Each time the view is shown the bar restarts at zero, so progress from earlier media
            // is not shown until the next setProgress.
            progressBar.setProgress(0);
        }
    }

    @Override
    public void setPlaybackAction(String action) {
        // "play" means media is playing, so the button offers pause; every other action string
        // shows the play icon.
        if (action.equals("play")) {
            playPauseButton.setImageDrawable(pauseDrawable);
        } else {
            playPauseButton.setImageDrawable(playDrawable);
        }
    }

    @Override
    public void setHasPlaylist(boolean isList) {
        // INVISIBLE keeps the skip button's space so the other controls do not shift when it
        // hides.
        this.skipButton.setVisibility(isList ? View.VISIBLE : View.INVISIBLE);
    }
}
