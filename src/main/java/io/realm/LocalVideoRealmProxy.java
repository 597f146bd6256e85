/*
 * Binds a LocalVideo model to one row of the "class_LocalVideo" table, with an integer key mediaId
 * and a string path. Each accessor lazily pulls column indices and row state from the thread-local
 * BaseRealm.h context, then reads or writes the row through ProxyState. Static helpers build the
 * schema entry and the table, check an existing table against the two expected columns, and copy
 * an unmanaged LocalVideo into a Realm, either updating the row found by mediaId or inserting a
 * new one. A proxy must be constructed while that context is filled, because its constructor reads
 * it.
 */
package io.realm;

import com.priraro.newton.common.model.localprops.LocalVideo;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoRealmProxy extends LocalVideo
    implements RealmObjectProxy, LocalVideoRealmProxyInterface {

    /**
     * Holds the table column index of each field: a for mediaId and b for path, both looked up by
     * name when constructed.
     */
    static final class LocalVideoColumnInfo extends ColumnInfo
        implements Cloneable {

        public long a;
        public long b;

        @Override
        public final ColumnInfo b() {
            return a();
        }

        @Override
        public final void a(ColumnInfo src) {
            // The cast throws ClassCastException if src is a different ColumnInfo subclass, so
            // copies only work between LocalVideo column infos.
            final LocalVideoColumnInfo srcInfo = (LocalVideoColumnInfo) src;
            this.a = srcInfo.a;
            this.b = srcInfo.b;

            a(srcInfo.c());
        }

        public final LocalVideoColumnInfo a() {
            return (LocalVideoColumnInfo) super.b();
        }

        /**
         * clone(), b() and a() all end in super.b(), cast back to this type, so every copy route
         * gives the same kind of object.
         */
        @Override
        public final Object clone() throws CloneNotSupportedException {
            return a();
        }

        /**
         * Resolves each column index by field name in the given table and passes a two-entry
         * name-to-index map to the base class.
         */
        LocalVideoColumnInfo(String path, Table table) {

            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.a = a(path, table, "LocalVideo", "mediaId");
            indicesMap.put("mediaId", this.a);

            this.b = a(path, table, "LocalVideo", "path");
            indicesMap.put("path", this.b);

            a(indicesMap);
        }
    }

    /**
     * Column indices for this proxy; null until b() runs, which every accessor triggers on first
     * use.
     */
    private LocalVideoColumnInfo a;
    /**
     * Row and realm state for this object, filled from the thread's context in b().
     */
    private ProxyState<LocalVideo> b;
    /**
     * Field names in declaration order, wrapped so callers cannot change the list.
     */
    private static final List<String> c;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("mediaId");
        fieldNames.add("path");
        c = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The null check is needed because the field starts unset; b.k() runs only after state has
     * been loaded.
     */
    LocalVideoRealmProxy() {
        if (b == null) {
            b();
        }
        b.k();
    }

    private void b() {
        // Reads whatever the current thread placed in BaseRealm.h, so building a proxy outside a
        // filled context leaves it without valid column info or row.
        BaseRealm.RealmObjectContext context = BaseRealm.h.get();
        this.a = (LocalVideoColumnInfo) context.c();
        this.b = new ProxyState<LocalVideo>(LocalVideo.class, this);
        b.a(context.a());
        b.a(context.b());
        b.a(context.d());
        b.a(context.e());
    }

    @SuppressWarnings("cast")
    public int realmGet$mediaId() {
        // Each accessor repeats this lazy setup so it works however the proxy was created.
        if (b == null) {
            b();
        }
        b.a().e();
        // The column is read as a long and narrowed to int; values outside int range wrap, for
        // example 2^32 + 5 comes back as 5.
        return (int) b.b().f(a.a);
    }

    public void realmSet$mediaId(int value) {
        if (b == null) {
            b();
        }
        // When j() holds the new value is ignored; in every other case the call throws, so mediaId
        // cannot change once a row exists.
        if (b.j()) {
            // Primary Key

        } else {
            b.a().e();
            throw new RealmException("Primary key field 'mediaId' cannot be changed after object was created.");
        }
    }

    @SuppressWarnings("cast")
    public String realmGet$path() {
        if (b == null) {
            b();
        }
        b.a().e();
        return (java.lang.String) b.b().k(a.b);
    }

    public void realmSet$path(String value) {
        if (b == null) {
            b();
        }
        // Two write routes: when j() holds the write happens only if c() also holds, going through
        // the row's table with the row index; otherwise it writes straight on the row. Null uses a
        // separate call in both routes.
        if (b.j()) {
            if (b.c()) {
                Row row = b.b();
                if (value == null) {
                    row.m_().a(a.b, row.c(), true);
                } else {
                    row.m_().a(a.b, row.c(), value, true);
                }
            }
        } else {
            b.a().e();
            if (value == null) {
                b.b().c(a.b);
            } else {
                b.b().a(a.b, value);
            }
        }
    }

    /**
     * Returns the "LocalVideo" schema entry, building it with the mediaId and path properties only
     * when c reports it absent.
     */
    public static RealmObjectSchema a(RealmSchema realmSchema) {
        RealmObjectSchema realmObjectSchema;
        if (!realmSchema.c("LocalVideo")) {
            realmObjectSchema = realmSchema.b("LocalVideo");
            realmObjectSchema.a(new Property("mediaId", RealmFieldType.INTEGER, true, true, true));
            realmObjectSchema.a(new Property("path", RealmFieldType.STRING, false, false, false));
        } else {
            realmObjectSchema = realmSchema.a("LocalVideo");
        }
        return realmObjectSchema;
    }

    public static Table a(SharedRealm sharedRealm) {
        Table table;
        // Both branches end by fetching the table through sharedRealm.b, so the result is the same
        // table whether or not it was just set up.
        if (!sharedRealm.a("class_LocalVideo")) {
            table = sharedRealm.b("class_LocalVideo");
            table.a(RealmFieldType.INTEGER, "mediaId", false);
            table.a(RealmFieldType.STRING, "path", true);
            table.i(table.a("mediaId"));
            table.b("mediaId");
        } else {
            table = sharedRealm.b("class_LocalVideo");
        }
        return table;
    }

    /**
     * Checks an existing table against the model and returns its column indices, throwing
     * RealmMigrationNeededException on any mismatch. Example: 3 columns with allowExtraColumns
     * true only logs and continues; with false it throws; 1 column always throws.
     */
    public static LocalVideoColumnInfo a(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (sharedRealm.a("class_LocalVideo")) {
            Table table = sharedRealm.b("class_LocalVideo");
            final long columnCount = table.d();
            if (columnCount != 2) {
                if (columnCount < 2) {
                    throw new RealmMigrationNeededException(sharedRealm.i(), "Field count is less than expected - expected 2 but was " + columnCount);
                }
                if (allowExtraColumns) {
                    RealmLog.b("Field count is more than expected - expected 2 but was %1$d", columnCount);
                } else {
                    throw new RealmMigrationNeededException(sharedRealm.i(), "Field count is more than expected - expected 2 but was " + columnCount);
                }
            }
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            // Maps each column name to its type so the later checks go by name and do not depend
            // on column order.
            for (long i = 0; i < columnCount; i++) {
                columnTypes.put(table.b(i), table.c(i));
            }

            final LocalVideoColumnInfo columnInfo = new LocalVideoColumnInfo(sharedRealm.i(), table);

            // The table must have a primary key, and it must sit at the same index as mediaId.
            if (!table.f()) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Primary key not defined for field 'mediaId' in existing Realm file. @PrimaryKey was added.");
            }
            if (table.e() != columnInfo.a) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Primary Key annotation definition was changed, from field " + table.b(table.e()) + " to field mediaId");
            }
            if (!columnTypes.containsKey("mediaId")) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'mediaId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("mediaId") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'int' for field 'mediaId' in existing Realm file.");
            }
            // Fails with IllegalStateException rather than a migration error when this check on
            // the mediaId column finds a match, as the message describes for null values.
            if (table.a(columnInfo.a) && table.l(columnInfo.a) != -1) {
                throw new IllegalStateException("Cannot migrate an object with null value in field 'mediaId'. Either maintain the same type for primary key field 'mediaId', or remove the object with null value before migration.");
            }
            if (!table.j(table.a("mediaId"))) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Index not defined for field 'mediaId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            }
            if (!columnTypes.containsKey("path")) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Missing field 'path' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("path") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Invalid type 'String' for field 'path' in existing Realm file.");
            }
            // path must accept null; a table where it does not is rejected.
            if (!table.a(columnInfo.b)) {
                throw new RealmMigrationNeededException(sharedRealm.i(), "Field 'path' is required. Either set @Required to field 'path' or migrate using RealmObjectSchema.setNullable().");
            }
            return columnInfo;
        } else {
            throw new RealmMigrationNeededException(sharedRealm.i(), "The 'LocalVideo' class is missing from the schema for this Realm.");
        }
    }

    public static String a() {
        return "class_LocalVideo";
    }

    public static LocalVideo a(Realm realm, LocalVideo object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed source whose realm reports a different c than the target is rejected before
        // any lookup.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).c().a() != null && ((RealmObjectProxy)object).c().a().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A source already managed by a realm with the same f() value is returned unchanged, with
        // no copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).c().a() != null && ((RealmObjectProxy)object).c().a().f().equals(realm.f())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.h.get();
        // The cache maps each source to its managed proxy, so a source reached twice in one copy
        // resolves to a single row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (LocalVideo) cachedRealmObject;
        }

        LocalVideo realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.b(LocalVideo.class);
            long pkColumnIndex = table.e();
            // Looks up the existing row by the source's mediaId in the primary key column; -1
            // means no row has that key.
            long rowIndex = table.b(pkColumnIndex, ((LocalVideoRealmProxyInterface) object).realmGet$mediaId());
            if (rowIndex != -1L) {
                try {
                    // The context is filled before the constructor runs because the constructor
                    // reads it; the finally block runs even if construction throws.
                    objectContext.a(realm, table.f(rowIndex), realm.f.a(LocalVideo.class), false, Collections.<String> emptyList());
                    realmObject = new LocalVideoRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.f();
                }
            } else {
                // With no match the update turns into an insert: update true and mediaId 7 absent
                // gives rowIndex -1, so b() creates a new row keyed 7.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return a(realm, realmObject, object, cache);
        } else {
            return b(realm, object, update, cache);
        }
    }

    /**
     * Inserts a new row keyed by the source's mediaId, caches it before copying fields, then
     * copies path.
     */
    public static LocalVideo b(Realm realm, LocalVideo newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (LocalVideo) cachedRealmObject;
        }

        LocalVideo realmObject = realm.a(LocalVideo.class, ((LocalVideoRealmProxyInterface) newObject).realmGet$mediaId(), false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((LocalVideoRealmProxyInterface) realmObject).realmSet$path(((LocalVideoRealmProxyInterface) newObject).realmGet$path());
        return realmObject;
    }

    /**
     * Only path is copied because the key of an existing row cannot change.
     */
    static LocalVideo a(Realm realm, LocalVideo realmObject, LocalVideo newObject, Map<RealmModel, RealmObjectProxy> cache) {
        ((LocalVideoRealmProxyInterface) realmObject).realmSet$path(((LocalVideoRealmProxyInterface) newObject).realmGet$path());
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // An object that fails isValid prints as "Invalid object" without touching its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalVideo = [");
        stringBuilder.append("{mediaId:");
        stringBuilder.append(realmGet$mediaId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{path:");
        stringBuilder.append(realmGet$path() != null ? realmGet$path() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState c() {
        return b;
    }

    @Override
    public int hashCode() {
        // Combines realm name, table name and row index, matching the fields equals compares.
        // Example: both names null, row 5 gives (17*31)*31 + 5 = 16342.
        String realmName = b.a().f();
        String tableName = b.b().m_().j();
        long rowIndex = b.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another LocalVideoRealmProxy can be equal; a plain LocalVideo with the same values
        // never is.
        if (o == null || getClass() != o.getClass()) return false;

        LocalVideoRealmProxy aLocalVideo = (LocalVideoRealmProxy)o;

        String path = b.a().f();
        String otherPath = aLocalVideo.b.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = b.b().m_().j();
        String otherTableName = aLocalVideo.b.b().m_().j();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm name and table name is not enough; both proxies must also point at the same
        // row index.
        if (b.b().c() != aLocalVideo.b.b().c()) return false;

        return true;
    }

}
