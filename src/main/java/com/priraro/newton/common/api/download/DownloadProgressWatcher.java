/*
 * Receives per-chunk download progress for an episode; DownloadUnit reports to DownloadManager
 * through it.
 */
package com.priraro.newton.common.api.download;

public interface DownloadProgressWatcher {
    void onProgressUpdate(long bytesIn, long bytesWritten, long totalBytes, int episodeId);
}
