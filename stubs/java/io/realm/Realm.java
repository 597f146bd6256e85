// Stand-in for Realm Java (2.x API): rows kept in memory per configuration name for the life of the process; see README.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A handle on the store of one configuration. Rows are copies of the objects given, keyed by class
 * and {@link PrimaryKey} value; writes made inside a transaction are seen by this handle at once and
 * by every handle after {@link #commitTransaction()}. Queries return copies, so editing a result
 * changes nothing until it is written again.
 */
public class Realm implements Closeable {

    private static final Map<String, Map<String, RealmModel>> STORES = new HashMap<>();
    private static boolean initialized;

    private final Map<String, RealmModel> committed;
    private Map<String, RealmModel> pending;
    private boolean closed;

    private Realm(Map<String, RealmModel> committed) {
        this.committed = committed;
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, RealmModel> store = STORES.get(configuration.name);
        if (store == null) {
            store = new LinkedHashMap<>();
            STORES.put(configuration.name, store);
        }
        // A new handle per call; Realm reuses one reference-counted instance per thread and
        // configuration.
        return new Realm(store);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (pending != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        pending = new LinkedHashMap<>();
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (committed) {
            committed.putAll(pending);
        }
        pending = null;
    }

    /** Stores a copy of {@code object}, replacing the row with the same primary key; returns a copy of the row. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = null;
        for (Field f : object.getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(
                    "A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        E row = copy(object);
        pending.put(object.getClass().getName() + ":" + value(key, row), row);
        // A detached copy; Realm returns a managed object whose edits in the transaction are
        // saved.
        return copy(row);
    }

    /** Closes this handle; an open transaction is discarded. */
    @Override
    public void close() {
        pending = null;
        closed = true;
    }

    /** Committed rows overlaid with this handle's pending writes, in insertion order. */
    Collection<RealmModel> rows() {
        checkOpen();
        Map<String, RealmModel> view;
        synchronized (committed) {
            view = new LinkedHashMap<>(committed);
        }
        if (pending != null) {
            view.putAll(pending);
        }
        return view.values();
    }

    /**
     * Only closing is checked; Realm also throws IllegalStateException on use from a thread other
     * than the opening one.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Not in a write transaction.");
        }
    }

    static Field field(Class<?> clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz, e);
        }
    }

    static Object value(Field field, Object row) {
        try {
            field.setAccessible(true);
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            Constructor<?> ctor = object.getClass().getDeclaredConstructor();
            ctor.setAccessible(true);
            E copy = (E) ctor.newInstance();
            for (Field f : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(copy, f.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(object.getClass() + " needs a no-argument constructor", e);
        }
    }
}
