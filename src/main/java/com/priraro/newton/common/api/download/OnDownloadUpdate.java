/*
 * Listener for download UI state: start, finish, cancel, percentage, finished and total counts,
 * plus intents for download progress and completion.
 */
package com.priraro.newton.common.api.download;

import android.content.Intent;

public interface OnDownloadUpdate {
    void onDownloadStart();

    void onDownloadFinished();

    void onPercentChange(int percent);

    void onDownloadIntentChange(Intent downloadIntentChange);

    void onCompletionIntentChange(Intent updateIntent);

    void onDownloadCancel();

    void onTotalCountChange(int totalCount);

    void onFinishedCountChange(int finishedCount);
}
