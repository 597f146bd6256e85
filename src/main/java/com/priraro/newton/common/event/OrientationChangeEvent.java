package com.priraro.newton.common.event;

/**
 * Event for orientation changes.
 *
 */
public class OrientationChangeEvent {

    /**
     * Carries no data; only its arrival matters.
     */
    private static final String TAG = OrientationChangeEvent.class.getSimpleName();
}
