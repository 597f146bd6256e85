/*
 * State of an image task: PENDING when queued, PROCESSED once its preload has been requested.
 */
package com.priraro.newton.common.api.download;

public enum  Status {
    PENDING,
    PROCESSED;
}
