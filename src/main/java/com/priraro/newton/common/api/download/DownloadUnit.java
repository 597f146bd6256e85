/*
 * Downloads one episode's media file to local storage as a started service. onStartCommand calls
 * onHandleIntent directly to read the episode and build an AsyncTask, then executes it. The
 * background step streams the response through writeResponse, which reports progress to
 * DownloadManager. onPostExecute then hands the file, or null, to handleResult on the main thread.
 * The task and the Retrofit call are kept in fields so onDestroy can cancel both, and
 * writeResponse polls the task's cancelled flag between chunks.
 */
package com.priraro.newton.common.api.download;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.priraro.newton.common.api.rest.ApiServices;
import com.priraro.newton.common.api.rest.FeedService;
import com.priraro.newton.common.event.UiUpdateEvent;
import com.priraro.newton.common.manager.DownloadManager;
import com.priraro.newton.common.model.Episode;
import com.priraro.newton.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadUnit extends IntentService {

    private static final String TAG = DownloadUnit.class.getSimpleName();
    /**
     * Held so onDestroy can abort the HTTP request mid-stream.
     */
    private Call<ResponseBody> call;
    /**
     * Built anew by every onHandleIntent call; writeResponse reads its cancelled flag to stop the
     * copy loop.
     */
    private AsyncTask<Void, Void, File> downloadTask;
    private Episode downloadingEpisode;

    public DownloadUnit() {
        super("DownloadUnit");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Overridden so the work runs through an AsyncTask instead of the IntentService worker
        // thread; onHandleIntent only prepares the task, so it must run before execute.
        onHandleIntent(intent);
        downloadTask.execute();
        // The system will not recreate the service with this intent if its process is killed
        // mid-download.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("episode")) {
            return;
        }
        downloadingEpisode = intent.getExtras().getParcelable("episode");

        downloadTask = new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                return downloadFile(params);
            }

            @Override
            protected void onPostExecute(File file) {
                handleResult(file);
            }

            // Runs on the AsyncTask's background thread, so the blocking call.execute is allowed
            // here; a non-2xx response or an IOException leaves the result null.
            protected File downloadFile(Void... params) {
                FeedService feedService = ApiServices.get().getFeedService();
                String url = downloadingEpisode.getDirectDownload();
                File downloadedFile = null;
                call = feedService.downloadMediaFile(url);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        downloadedFile = writeResponse(response.body(), downloadingEpisode);
                    }
                    LogUtils.LOGD(TAG, downloadedFile != null ? "Download successful" : "Download unsuccessful");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return downloadedFile;
            }

            // Runs on the main thread; the service stops itself, as an IntentService does once its
            // intent is handled. A null file means the download failed or was cancelled, so the
            // episode is cancelled in the manager, which itself starts the next one.
            protected void handleResult(File file) {
                stopSelf();
                DownloadManager manager = DownloadManager.get();
                if (file != null) {
                    downloadingEpisode.setLocalVideo(file.getAbsolutePath());
                    EventBus.getDefault().post(new UiUpdateEvent(true));
                } else {
                    manager.cancel(downloadingEpisode, true);
                }
                // On success the queue is advanced only after the local path is recorded and the
                // UI update event is posted.
                if (manager != null && file != null) {
                    manager.nextInQueue();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption stops the copy loop at its next check, and cancelling the
        // call makes a blocked read throw, which writeResponse turns into a null result.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Streams the body into the episode id plus .mp4 in the manager's save directory, e.g. episode
     * 42 goes to 42.mp4, and returns that file. It returns null if the task was cancelled or any
     * read, write or close failed.
     */
    private File writeResponse(ResponseBody body, Episode episode) {
        File res;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            episode.setInProgress(true);
            DownloadProgressWatcher downloadProgressWatcher = DownloadManager.get();
            res = new File(DownloadManager.getSaveDirectory(), episode.getId() + ".mp4");
            EventBus.getDefault().post(new UiUpdateEvent(new Intent()));

            try {
                byte[] buf = new byte[4096];
                in = body.byteStream();
                out = new FileOutputStream(res);

                long contentLength = body.contentLength();
                // Logged in KiB by integer division; OkHttp reports -1 when the length is unknown,
                // and the watcher then receives -1 as the total.
                LogUtils.LOGD(TAG, episode.getTitle() + " download length: " + contentLength/1024);
                long bytesRead = 0;
                long lastRead = 0;
                int read;

                // Cancellation is checked before blocking on a read and again after it, so a
                // cancel that lands during the read discards that chunk instead of writing it.
                while (!downloadTask.isCancelled() && (read = in.read(buf)) != -1  && !downloadTask.isCancelled()) {
                    out.write(buf, 0, read);
                    bytesRead += read;
                    lastRead = read;
                    if(!downloadTask.isCancelled()) {
                        // The first argument is the size of the chunk just written, e.g. after
                        // reads of 4096 and 1024 it reports 1024 with a running total of 5120.
                        downloadProgressWatcher.onProgressUpdate(lastRead, bytesRead, contentLength, episode.getId());
                    }
                }

                // A cancelled download returns null, which handleResult treats the same as a
                // failure.
                if (downloadTask.isCancelled()){
                    res = null;
                } else {
                    out.flush();
                }
            } catch (IOException e) {
                res = null;
            } finally {
                // Closing can throw, and the outer catch turns that into a null result as well.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException e) {
            res = null;
        }
        return res;
    }


}
