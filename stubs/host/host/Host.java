// Stand-in for the Android host (launcher and activity manager) under Robolectric: it launches an
// activity as the launcher does, then starts each activity and service the app starts, hands results
// back to the caller, destroys what finishes, and idles the main looper while the app works. A service
// bound while not running is created, and the connection gets its onBind binder; a stopped one is destroyed.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** The back stack, bottom first. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every activity started so far, in order. */
    public final List<Activity> reached = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    private final List<int[]> requests = new ArrayList<>();
    private final List<Intent> requestIntents = new ArrayList<>();
    /** Where each screen is saved as it closes and at the end; null saves none. */
    public File screens;
    private int saved;
    private static Host current;
    private static final List<Host> devices = new ArrayList<>();

    /**
     * The device's own id, which a real device always has and Robolectric leaves unset. A new Host is a new device:
     * the screen the last one left resumed is paused, so that it no longer handles the app's events.
     */
    public Host() {
        if (current != null && current.top() != null && current.top().isResumed()) {
            current.stack.get(current.stack.size() - 1).pause();
        }
        current = this;
        devices.add(this);
        // Every Host sets the same fixed ANDROID_ID, unlike real devices, whose ids differ.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    /** Switches every device of this run off: their screens close and their services stop. */
    public static void closeAll() {
        for (Host host : devices) {
            while (!host.stack.isEmpty()) {
                ActivityController<? extends Activity> controller = host.stack.remove(host.stack.size() - 1);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            for (Service service : host.services) {
                service.onDestroy();
            }
        }
        devices.clear();
        current = null;
        // The work the closing screens handed to background tasks ends with them.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent for the activity that declares the given category (LAUNCHER or LEANBACK_LAUNCHER). */
    public static Intent launcherIntent(String category) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no activity for " + category);
        }
        return intent.setClassName(app(), found.get(0).activityInfo.name)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** Starts the activity the intent names, as the system does, and lets the app run until it rests. */
    public Host start(Intent intent) {
        open(intent, -1);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        return type.cast(top());
    }

    public Host back() {
        // onBackPressed is called directly, unlike Android, which first dispatches a KEYCODE_BACK
        // key event to the activity.
        top().onBackPressed();
        return settle();
    }

    /** Idles the main looper, advancing the clock with real time, until nothing new starts for two seconds (at most 30 s). */
    public Host settle() {
        return settle(2000, 30000);
    }

    public Host settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    /** Starts what the app asked for and removes what finished; true when anything changed. */
    private boolean step() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        while ((next = shadowOf(app()).getNextStartedActivityForResult()) != null) {
            started.add(0, next); // Robolectric hands back the latest first
        }
        for (ShadowActivity.IntentForResult intent : started) {
            open(intent.intent, intent.requestCode);
            changed = true;
        }
        // Service starts and stops in the order the app made them (a start is recorded after the stops before it).
        List<Object[]> serviceCalls = ((Binding) Shadow.extract(ShadowInstrumentation.getInstrumentation())).serviceCalls;
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            // Already in serviceCalls.
        }
        while ((service = shadowOf(app()).getNextStoppedService()) != null) {
            serviceCalls.add(new Object[]{false, service});
        }
        while (!serviceCalls.isEmpty()) {
            Object[] call = serviceCalls.remove(0);
            if ((Boolean) call[0]) {
                startService((Intent) call[1]);
            } else {
                stopService((Intent) call[1]);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    /** Creates the activity the intent names on top of the stack, as the system does, without idling. */
    public void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                // An unhandled intent is only printed and dropped here. Android's startActivity
                // throws ActivityNotFoundException instead.
                System.out.println("host: no activity handles " + intent);
                return;
            }
            // With several matches the first is taken. Android shows a chooser unless one is
            // preferred.
            intent = new Intent(intent).setClassName(app(), found.get(0).activityInfo.name);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                finish(stack.size() - 1);
            }
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i) {
                        finish(stack.size() - 1);
                    }
                }
            }
        }
        boolean root = stack.isEmpty();
        if (!root) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(controller);
        requests.add(new int[]{requestCode});
        requestIntents.add(intent);
        reached.add(controller.get());
        shadowOf(controller.get()).setIsTaskRoot(root);
        controller.setup();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requests.remove(index)[0];
        Intent intent = requestIntents.remove(index);
        Activity activity = controller.get();
        // The result goes back as it stood when the activity finished, as the system sends it.
        int resultCode = shadowOf(activity).getResultCode();
        Intent result = shadowOf(activity).getResultIntent();
        save(activity);
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> caller = stack.get(index - 1);
            if (requestCode >= 0) {
                shadowOf(caller.get()).receiveResult(intent, resultCode, result);
            }
            if (!caller.get().isFinishing()) {
                caller.restart().resume();
            }
        }
    }

    private void stopService(Intent intent) {
        for (Service running : new ArrayList<>(services)) {
            if (running.getClass().getName().equals(intent.getComponent().getClassName())) {
                services.remove(running);
                // The service is destroyed even while a BIND_AUTO_CREATE connection holds it.
                // Android keeps such a service until it is unbound.
                running.onDestroy();
            }
        }
    }

    private void startService(Intent intent) {
        try {
            // The start id is the count of running services. Android gives each start a new,
            // increasing id.
            service(intent).onStartCommand(intent, 0, services.size());
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("host: cannot start service " + intent);
        }
    }

    /** The running service the intent names, created when none runs. */
    private Service service(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        for (Service running : services) {
            if (type.isInstance(running)) {
                return running;
            }
        }
        Service service = Robolectric.buildService(type, intent).get();
        services.add(service);
        service.onCreate();
        return service;
    }

    /** Binding (robolectric.properties names this shadow): the connection gets the running service's onBind binder. */
    @Implements(Instrumentation.class)
    public static class Binding extends ShadowInstrumentation {
        /** Service starts (true) and stops (false) not yet carried out, each with its intent. */
        final List<Object[]> serviceCalls = new ArrayList<>();

        @Override
        protected ComponentName startService(Intent intent) {
            Intent stopped;
            while ((stopped = shadowOf(app()).getNextStoppedService()) != null) {
                serviceCalls.add(new Object[]{false, stopped});
            }
            serviceCalls.add(new Object[]{true, intent});
            return super.startService(intent);
        }

        @Override
        protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
            try {
                return new ServiceConnectionDataWrapper(intent.getComponent(), current.service(intent).onBind(intent));
            } catch (ClassNotFoundException | NullPointerException e) {
                return super.getServiceConnectionDataWrapper(intent);
            }
        }
    }

    /** Saves a PNG of each activity still on the stack (the closed ones were saved as they closed). */
    public void saveScreens() {
        for (ActivityController<? extends Activity> controller : stack) {
            save(controller.get());
        }
    }

    private void save(Activity activity) {
        if (screens == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, (++saved) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + file);
    }
}
