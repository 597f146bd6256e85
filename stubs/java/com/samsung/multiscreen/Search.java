// Stand-in for Samsung's multiscreen SDK: finds the TVs named in -Dmultiscreen.devices; see README.
package com.samsung.multiscreen;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Search {
    private final List<Service> found = new ArrayList<>();
    private OnServiceFoundListener foundListener;
    private OnServiceLostListener lostListener;
    private boolean searching;

    Search() {}

    public void setOnServiceFoundListener(OnServiceFoundListener listener) {
        foundListener = listener;
    }

    public void setOnServiceLostListener(OnServiceLostListener listener) {
        lostListener = listener;
    }

    /** Reports every TV now on the network, and those gone since the last search as lost. */
    public void start() {
        searching = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!searching) return;
            List<Service> now = Service.onNetwork();
            for (Service s : new ArrayList<>(found)) {
                if (!now.contains(s) && found.remove(s) && lostListener != null) lostListener.onLost(s);
            }
            for (Service s : now) {
                if (!found.contains(s)) found.add(s);
                if (foundListener != null) foundListener.onFound(s);
            }
        });
    }

    public void stop() {
        searching = false;
    }

    public interface OnServiceFoundListener {
        void onFound(Service service);
    }

    public interface OnServiceLostListener {
        void onLost(Service service);
    }
}
