// Stand-in for Samsung's multiscreen SDK: a TV on the network (-Dmultiscreen.devices); see README.
package com.samsung.multiscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Service {
    private final String name;

    Service(String name) {
        this.name = name;
    }

    /**
     * Ignores the context, unlike the SDK, which uses it to discover TVs on the network.
     */
    public static Search search(Context context) {
        return new Search();
    }

    /** The TVs the system property {@code multiscreen.devices} names (comma-separated). */
    static List<Service> onNetwork() {
        List<Service> list = new ArrayList<>();
        for (String n : System.getProperty("multiscreen.devices", "").split(",")) {
            if (!n.trim().isEmpty()) list.add(new Service(n.trim()));
        }
        return list;
    }

    boolean isOnNetwork() {
        return onNetwork().contains(this);
    }

    public String getName() {
        return name;
    }

    /**
     * Ignores appName, unlike the SDK, which passes it on to the TV.
     */
    public VideoPlayer createVideoPlayer(String appName) {
        return new VideoPlayer(this);
    }

    public void getDeviceInfo(Result<Device> result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isOnNetwork()) result.onSuccess(new Device(name));
            else result.onError(new Error(name + " is not on the network"));
        });
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Service && ((Service) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
