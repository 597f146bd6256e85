/*
 * Preloads the images of media objects into Glide's cache, one request at a time, while the device
 * is online. Callers either hand media to the running instance via get().enqueueMediaAssets or
 * park them with the static pendingQueue method, which onStartCommand drains. Each media object
 * becomes five image tasks in a FIFO queue, and nextInQueue pulls tasks until the queue is empty
 * or the network is down. The running flag keeps a second walk from starting, and the connected
 * callback resumes a walk that stopped for lack of connectivity.
 */
package com.priraro.newton.common.api.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.priraro.newton.App;
import com.priraro.newton.common.manager.network.NetworkObserver;
import com.priraro.newton.common.manager.network.NetworkStateReceiver;
import com.priraro.newton.common.model.ImageTask;
import com.priraro.newton.common.model.MediaObject;
import com.priraro.newton.common.utils.LogUtils;
import com.priraro.newton.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ImageDownloadService extends Service implements NetworkObserver {

    private final static String TAG = ImageDownloadService.class.getSimpleName();

    /**
     * Set by the constructor, so get returns null until the system has created the service.
     */
    private static ImageDownloadService INSTANCE;
    /**
     * Static so media can be collected before any instance exists; it is cleared once moved into
     * the instance queue.
     */
    private static List<MediaObject> pendingQueue = new ArrayList<>();

    private Context mContext;
    private Queue<ImageTask> mDownloadQueue;

    /**
     * True while nextInQueue is walking the queue; false once the queue empties or the walk stops
     * because the device is offline.
     */
    private boolean running;

    public ImageDownloadService() {
        INSTANCE = this;
        mContext = App.getAppContext();
        mDownloadQueue = new LinkedList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and removed in onDestroy, so connected() only fires while the service is
        // alive.
        NetworkStateReceiver.registerReceiver(this);
        NetworkStateReceiver.registerObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkStateReceiver.unregisterReceiver(this);
        NetworkStateReceiver.unregisterObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        checkPendingQueue();
        // The system recreates the service after its process is killed, so pendingQueue items
        // added later can still be drained.
        return START_STICKY;
    }

    /**
     * Every media object adds five paths in a fixed order, e.g. two objects yield ten tasks, each
     * marked PENDING.
     */
    public void enqueueMediaAssets(List<MediaObject> apiMediaList) {
        List<String> images = new ArrayList<>();
        for (MediaObject tmpMedia : apiMediaList) {
            images.add(tmpMedia.getBackgroundImage());
            images.add(tmpMedia.getThumbImage());
            images.add(tmpMedia.getSponsorLogoImage());
            images.add(tmpMedia.getCardImage());
            images.add(tmpMedia.getBannerImage());
        }

        setQueue(images);
    }

    private void setQueue(List<String> tmpImages) {
        for (String tmp : tmpImages) {
            mDownloadQueue.add(new ImageTask(tmp, Status.PENDING));
        }

        if(!running) {
            nextInQueue();
        }
    }

    private void startDownloading(ImageTask image) {
        // original size on both axes
        Glide
            .with(mContext)
            .load(image.getPath())
            .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);

        // The task is marked done as soon as Glide has been handed the request, and the next one
        // starts immediately, so the queue is walked by recursion without waiting for each image
        // to finish loading.
        image.setStatus(Status.PROCESSED);
        nextInQueue();
    }

    private void nextInQueue() {
        // While offline, the remaining tasks stay queued and running is cleared so connected() can
        // restart the walk.
        if(!NetworkUtils.isConnected(mContext)) {
            running = false;
            return;
        }

        if(!mDownloadQueue.isEmpty()) {
            LogUtils.LOGD(TAG, "nextInQueue size: " + mDownloadQueue.size());
            running = true;
            startDownloading(mDownloadQueue.remove());
        } else {
            LogUtils.LOGD(TAG, "nextInQueue FINISHED");
            running = false;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void disconnected() {
        //NO OP
    }

    public static ImageDownloadService get() {
        return INSTANCE;
    }

    public static void pendingQueue(List<MediaObject> mediaObjects) {
        pendingQueue.addAll(mediaObjects);
    }

    private void checkPendingQueue() {
        if (!pendingQueue.isEmpty()) {
            enqueueMediaAssets(pendingQueue);
            pendingQueue.clear();
        }
    }

    @Override
    public void connected() {
        // Skipped while a walk is in progress so that no task is taken twice.
        if(!running) {
            nextInQueue();
        }
    }

    @Override
    public void connecting() {
        //NO OP
    }

}
