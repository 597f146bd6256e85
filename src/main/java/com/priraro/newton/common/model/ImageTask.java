/*
 * Pairs an image path, fixed once constructed, with a status that setStatus replaces as the
 * image's download state changes.
 */
package com.priraro.newton.common.model;

import com.priraro.newton.common.api.download.Status;

/**
 * One image to preload and its state.
 */
public class ImageTask {

    private final String path;
    private Status status;

    public ImageTask(String path, Status status) {
        this.path = path;
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
