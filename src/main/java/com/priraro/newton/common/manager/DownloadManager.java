/*
 * Service that downloads episodes one at a time. It keeps an in-memory queue and starts a
 * DownloadUnit service for the current entry, while a bound DownloadNotification service receives
 * start, count, percent and finish callbacks through OnDownloadUpdate. enqueue starts work when
 * the manager is idle, nextInQueue advances to the next entry, and the cancel methods remove
 * entries and stop the running unit. The queue, currentIndex, the running flag and the listener
 * are shared by all of these and must change together. onCreate publishes the instance and save
 * folder through static getters, which return null before then.
 */
package com.priraro.newton.common.manager;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;

import com.priraro.newton.App;
import com.priraro.newton.R;
import com.priraro.newton.common.api.download.DownloadProgressWatcher;
import com.priraro.newton.common.api.download.DownloadUnit;
import com.priraro.newton.common.api.download.OnDownloadUpdate;
import com.priraro.newton.common.event.MessageEvent;
import com.priraro.newton.common.event.UiUpdateEvent;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.mobile.app.DownloadNotification;
import com.priraro.newton.mobile.ui.activity.DetailPagerRestActivity;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager extends Service implements ServiceConnection, DownloadProgressWatcher {

    public static final String EXTRA_EPISODE = "episode";
    public static final String EXTRA_EPISODE_ID = "episode_id";

    public static final String STATE_QUEUED = "queued";
    public static final String STATE_DOWNLOADING = "downloading";

    private static final String TAG = DownloadManager.class.getSimpleName();

    private static File saveDirectory;
    /**
     * Set at the end of onCreate and never cleared, so callers must start the service first, for
     * example via startManager.
     */
    private static DownloadManager INSTANCE;

    private ServiceBinder binder = new ServiceBinder();

    /**
     * Finished episodes stay in the list until reset, because getFinished counts them to decide
     * when the whole batch is done.
     */
    private final List<Episode> downloadQueue = new ArrayList<>();

    /**
     * One past the position of the episode being downloaded, and 0 when idle; with three queued
     * and the second in progress it is 2.
     */
    private int currentIndex;

    /**
     * Set when the notification service connects and cleared on disconnect or cancelAll; every use
     * checks for null because callbacks arrive before the bind completes.
     */
    private OnDownloadUpdate downloadUpdate;

    /**
     * Only a change in whole percent reaches the listener, so many small progress reports give one
     * update per step.
     */
    private float lastPercent;

    private Realm realm;
    private FeedManager feedManager;

    private boolean running;

    public static void startManager(Context context) {
        Intent myIntent = new Intent(context, DownloadManager.class);
        context.startService(myIntent);
    }

    public static DownloadManager get() {
        return INSTANCE;
    }

    public static File getSaveDirectory() {
        return saveDirectory;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        feedManager = FeedManager.get();
        realm = Realm.getInstance(App.getFeedRealmConfiguration());

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Shared external storage is used when mounted, otherwise the app's private files
            // directory; the folder is created when missing.
            saveDirectory = new File(Environment.getExternalStorageDirectory(), "movies");
            LogUtils.LOGD(TAG, "Initializing external app directory");
        } else {
            saveDirectory = new File(getFilesDir(), "movies");
            LogUtils.LOGD(TAG, "Initializing internal app directory");
        }
        saveDirectory.mkdirs();
        INSTANCE = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The system restarts the service and redelivers the last intent if the process dies, but
        // the queue lives only in memory and comes back empty.
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Matches by id, but answers true only while the given episode is not downloaded, so a
     * finished episode with a queued id reports false.
     */
    public boolean isEpisodeInQueue(Episode episode) {

        for (Episode tmpEpisode : downloadQueue) {
            if (tmpEpisode.getId() == episode.getId()){
                if (!episode.isDownloaded()) return true;
            }
        }
        return false;
    }

    @Override
    public void onProgressUpdate(long bytesIn, long currentSize, long totalSize, int episodeId) {
        // Multiplying before dividing keeps precision: 250 of 1000 bytes gives 25, and an unknown
        // total of 0 gives 0.
        int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0; // Safe division
        if (lastPercent != percent) {
            if (downloadUpdate != null)
                downloadUpdate.onPercentChange(percent);
            lastPercent = percent;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {// Within notification service
        // The binder must be DownloadNotification.NotService; any other binder makes this cast
        // throw.
        downloadUpdate = ((DownloadNotification.NotService) service).getService();
        downloadUpdate.onDownloadStart();
        downloadUpdate.onTotalCountChange(downloadQueue.size());

        // Bound only after enqueue sets currentIndex to 1, so this reads the first episode; a
        // cancel before the connection arrived has reset the queue, so the listener is cancelled.
        if (currentIndex == 0) {
            cancelAll();
            return;
        }
        Episode startingEpisode = this.downloadQueue.get(currentIndex - 1);

        // The same detail screen intent serves both the in-progress tap and the completion tap.
        Intent fullDownloadIntent = new Intent(this, DetailPagerRestActivity.class);
        fullDownloadIntent.putExtra("arg_selected_media", startingEpisode);

        downloadUpdate.onDownloadIntentChange(fullDownloadIntent);
        downloadUpdate.onCompletionIntentChange(fullDownloadIntent);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        downloadUpdate = null;
    }

    public void enqueue(Episode episode) {
        // Skips duplicates and already downloaded episodes, so the queue holds each pending
        // episode once.
        if (isEpisodeInQueue(episode) || episode.isDownloaded()) // Check we don't add the same episode or, if is already download, add it again
            return;
        downloadQueue.add(episode);
        // Only the first enqueue while idle starts work; later ones only grow the list and wait
        // for nextInQueue. startService keeps the notification alive after unbinding, and
        // bindService delivers the listener to onServiceConnected.
        if (!running) {
            currentIndex = 1;
            running = true;
            startDownloadUnit(episode);
            Intent notificationIntent = new Intent(this, DownloadNotification.class);
            startService(notificationIntent);
            bindService(notificationIntent, this, Context.BIND_AUTO_CREATE);
        }
        // Before the bind completes this is null, and onServiceConnected sends the total instead.
        if (downloadUpdate != null)
            downloadUpdate.onTotalCountChange(downloadQueue.size());
    }


    private void startDownloadUnit(Episode episode) {
        episode.setInProgress(true);
        Intent downloadEpisode = new Intent(this, DownloadUnit.class);
        downloadEpisode.putExtra(EXTRA_EPISODE, episode);
        startService(downloadEpisode);
    }

    public boolean notifyCompletion() {
        // Returns true when every queued episode is downloaded; an empty queue gives 0 == 0 and
        // also counts as complete. With 3 queued and 2 done it returns false.
        if (downloadUpdate != null)
            downloadUpdate.onFinishedCountChange(getFinished());
        // Close queue if no more downloads.
        if (getFinished() != downloadQueue.size()) {
            LogUtils.LOGD(TAG, "Not completed yet..");
            return false;
        } else if (downloadUpdate != null) {
            downloadUpdate.onDownloadFinished();
        }
        return true;
    }

    public void nextInQueue() {
        if (!notifyCompletion()) {
            // Here the last entry is already started but not finished, so nothing new is started
            // and no UI event is posted.
            if (downloadQueue.size() == currentIndex) {
                LogUtils.LOGD(TAG, "End of queue.");
                return;
            }
            LogUtils.LOGD(TAG, "Starting next in queue.");
            if (currentIndex != 0) {
                Episode thisEpisode = this.downloadQueue.get(currentIndex - 1);
                thisEpisode.setInProgress(false);
            }

            // With 3 queued and currentIndex 1 this clears the first entry's flag, takes the
            // second and leaves currentIndex at 2, so the next line starts that same episode.
            Episode currentEpisode = this.downloadQueue.get(currentIndex++);

            Intent fullDownloadIntent = new Intent(this, DetailPagerRestActivity.class);
            fullDownloadIntent.putExtra("arg_selected_media", currentEpisode);

            if (downloadUpdate != null) {
                downloadUpdate.onDownloadIntentChange(fullDownloadIntent);
                downloadUpdate.onCompletionIntentChange(fullDownloadIntent);
            }

            startDownloadUnit(downloadQueue.get(currentIndex - 1));
        } else {
            reset();
        }
        // An empty intent is posted just to make listeners refresh their view of the queue.
        EventBus.getDefault().post(new UiUpdateEvent(new Intent()));
    }

    public void cancelAll() {
        // Resetting first means a later onServiceConnected sees currentIndex 0 and cancels the
        // listener instead of reading the queue.
        this.reset();
        Intent stopServiceOnCurrent = new Intent(this, DownloadUnit.class);
        this.stopService(stopServiceOnCurrent);
        if (downloadUpdate != null) {
            downloadUpdate.onDownloadCancel();
            downloadUpdate = null;
            // Unbinding only when a listener exists matches the guard in onDestroy, so the
            // connection is not released twice.
            unbindService(this);
        }
        EventBus.getDefault().post(new UiUpdateEvent(new Intent()));
    }

    public void cancel(Episode episode, boolean failed) {
        if (failed) {
            // Adds a long snackbar message with the episode title before the normal cancel runs.
            EventBus.getDefault().post(new MessageEvent(String.format(getString(R.string.download_failed), episode.getTitle()), Snackbar.LENGTH_LONG));
        }
        cancel(episode);
    }

    public void cancel(Episode episode) {
        // Cancelling the only entry ends the whole batch, including the notification.
        if (downloadQueue.size() == 1) {
            cancelAll();
        } else {
            if (episode.isInProgress()) {
                episode.setInProgress(false);
                Intent stopServiceOnCurrent = new Intent(this, DownloadUnit.class);
                this.stopService(stopServiceOnCurrent);
                removeFromQueue(episode);
                // The removal shifts later entries down, so stepping back lets nextInQueue start
                // the entry that slid into the removed slot: [A,B,C] with B running and index 2
                // becomes [A,C] with index 1, and C starts with index 2.
                currentIndex--;
                nextInQueue();
            } else {
                removeFromQueue(episode);
                // A downloaded entry sat before the current one, so its removal moves the current
                // position down by one; a waiting entry lies after it and leaves the index as is.
                if (episode.isDownloaded())
                    currentIndex--;
            }
            if (downloadUpdate != null) {
                downloadUpdate.onTotalCountChange(downloadQueue.size());
                downloadUpdate.onFinishedCountChange(getFinished());
            }
        }

    }

    /**
     * Clears only queue state; stopping the unit and unbinding are left to the callers.
     */
    private void reset() {
        LogUtils.LOGD(TAG, "Resetting queue");
        this.downloadQueue.clear();
        currentIndex = 0;
        running = false;
    }

    private void removeFromQueue(Episode episode) {
        for (Episode tmpEpisode : downloadQueue) {
            if (tmpEpisode.getId() == episode.getId()) {
                // Breaking right after the removal keeps the for-each iterator from being advanced
                // over a modified list, which would throw ConcurrentModificationException.
                downloadQueue.remove(tmpEpisode);
                break;
            }
        }
    }

    private int getFinished() {
        int finished = 0;
        for (Episode tmpEpisode : downloadQueue) {
            if (tmpEpisode.isDownloaded())
                finished++;
        }
        return finished;
    }

    @Override
    public void onDestroy() {
        if (downloadUpdate != null)
            unbindService(this);
        // Closes the Realm instance opened in onCreate.
        realm.close();
        super.onDestroy();
    }

    /**
     * Lets bound clients reach this running service directly, to call enqueue or cancel.
     */
    public class ServiceBinder extends Binder {

        public DownloadManager getDownloadService(){
            return DownloadManager.this;
        }
    }
}
