/*
 * Implements the wrapper by asking Google Play services for the device's advertising id info and
 * returning only its id string; Play services and I/O exceptions reach the caller unchanged.
 */
package com.priraro.newton.common.analytics;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * The advertising id from Google Play services.
 */
public class AdvertisingIdClientImpl implements AdvertisingIdClientWrapper {

    @Override
    public String getAdvertisingId(Context context)
            throws GooglePlayServicesNotAvailableException, IOException, GooglePlayServicesRepairableException {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
