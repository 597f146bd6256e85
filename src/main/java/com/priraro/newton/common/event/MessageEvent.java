package com.priraro.newton.common.event;

/**
 * A message for the user, shown as a Snackbar for the given duration.
 */
public class MessageEvent {

    private final String message;
    /**
     * Public and final, read directly by the code that shows the Snackbar.
     */
    public final int duration;

    public MessageEvent(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    public String getMessage() {
        return message;
    }
}
