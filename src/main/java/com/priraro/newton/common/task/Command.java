package com.priraro.newton.common.task;

import android.os.AsyncTask;

/**
 * Work run by an AsyncCommand: execute(task) in the background, notifyListeners() afterwards on
 * the main thread.
 */
public interface Command {

    /**
     * AsyncCommand never calls this form. It calls execute(task).
     */
    void execute();

    void execute(AsyncTask task);

    void notifyListeners();
}
