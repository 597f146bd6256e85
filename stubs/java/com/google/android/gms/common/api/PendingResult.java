// Stand-in for Google Play services PendingResult: an answer delivered later on the main looper; see README.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {

    /** Computes the answer; called on the main looper just before the callback gets it. */
    protected abstract R createResult();

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(createResult()));
    }
}
