/*
 * Lifecycle callbacks for episode downloads: start, finish with file, stop, cancel and failure.
 */
package com.priraro.newton.common.api.download;

import java.io.File;

public interface OnDownloadCallback {
    void onStart(int id);

    void onFinish(int id, File file);

    void onStop(int id);

    void onCancel();

    void onFailed(int episodeId, int totalEpisodes);
}
