// Stand-in for Realm Java (2.x API): equality conditions over the rows of one class; see README.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    /** A copy of the first row (in insertion order) meeting every condition, or null. */
    public E findFirst() {
        rows:
        for (RealmModel row : realm.rows()) {
            if (row.getClass() != clazz) {
                continue;
            }
            for (int i = 0; i < fields.size(); i++) {
                if (!Objects.equals(Realm.value(fields.get(i), row), values.get(i))) {
                    continue rows;
                }
            }
            // A detached copy; Realm returns a managed object that tracks later writes.
            return clazz.cast(Realm.copy(row));
        }
        return null;
    }
}
