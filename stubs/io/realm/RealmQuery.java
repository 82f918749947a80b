// In-memory stand-in for Realm, whose library runs only on Android devices (native code).
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions are ANDed; each compares a field of the model (found by reflection) with a value.
 */
public class RealmQuery<E extends RealmObject> {

    final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addCondition(fieldName, value);
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        Realm.field(clazz, fieldName);
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    public long count() {
        return rows().size();
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, rows());
    }

    /**
     * The in-memory store answers at once, so the results come back already loaded.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    private List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (Object row : realm.store.rows(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size() && match; i++) {
                Object v = Realm.get(row, Realm.field(clazz, fields.get(i)));
                match = v == null ? values.get(i) == null : v.equals(values.get(i));
            }
            if (match)
                rows.add(clazz.cast(row));
        }
        return rows;
    }
}
