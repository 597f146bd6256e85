package com.priraro.newton.common.event;

import com.crittercism.app.Crittercism;

/**
 * Event carrying an exception, which is logged as handled.
 */
public class FinishActivityEvent {

    private static final String TAG = FinishActivityEvent.class.getSimpleName();
    private Exception trace;

    /**
     * Reports the exception to Crittercism as soon as the event is built.
     */
    public FinishActivityEvent(Exception e) {
        this.trace = e;
        Crittercism.logHandledException(e);
    }
}
