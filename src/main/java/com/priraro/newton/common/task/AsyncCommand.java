/*
 * Runs the command's execute(AsyncTask) on the AsyncTask worker thread, passing the task itself,
 * then calls notifyListeners on the main thread; a cancelled task skips that notification.
 */
package com.priraro.newton.common.task;

import android.os.AsyncTask;

/**
 * Runs a Command off the calling thread.
 */
public class AsyncCommand extends AsyncTask<Void, Void, Void> {

    private final Command command;

    public AsyncCommand(Command command) {
        this.command = command;
    }

    @Override
    protected Void doInBackground(Void... params) {
        command.execute(this);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        command.notifyListeners();
    }
}
