package com.priraro.newton.common.manager.network;

/**
 * An interface which classes implement in order to observe network state changes.
 */
public interface NetworkObserver {
    /**
     * Called when the active network reports CONNECTED, including a Wi-Fi link whose supplicant
     * has completed.
     */
    void connected();

    void connecting();

    /**
     * Also called when there is no active network at all.
     */
    void disconnected();
}
