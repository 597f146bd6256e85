/*
 * Download actions that DetailFragment's switch calls on its host activity.
 */
package com.priraro.newton.mobile.ui.fragment;

import com.priraro.newton.common.model.MediaObject;

public interface DownloadAccess {

    void startDownload();

    void cancelDownload();

    void deleteDownload(MediaObject media);
}
