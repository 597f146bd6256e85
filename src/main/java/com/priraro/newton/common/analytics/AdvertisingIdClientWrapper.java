package com.priraro.newton.common.analytics;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Reads the device's advertising id; it may block, so it is called off the main thread.
 */
public interface AdvertisingIdClientWrapper {

    /**
     * All three exceptions reach the caller. Implementations do not handle them.
     */
    String getAdvertisingId(Context context)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException;
}
