// In-memory stand-in for Realm, whose library runs only on Android devices (native code).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

/**
 * A handle on the in-memory store named by its configuration; all handles with the same name share
 * the store. Writes happen in transactions: one thread at a time works on a copy of the tables,
 * which replaces them on commit, and other threads read the last committed tables meanwhile.
 * As in Realm, copyToRealm and copyToRealmOrUpdate store a copy of the object handed in and return
 * that copy, so later changes reach the stored row through the returned object only. The copy
 * takes the object's own fields; linked objects are shared, not copied.
 */
public class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null)
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Store store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new Store();
            STORES.put(configuration.getRealmFileName(), store);
        }
        return new Realm(store);
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null)
            throw new IllegalStateException("No default RealmConfiguration was set");
        return getInstance(defaultConfiguration);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null)
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        store.lock.lock();
        if (store.working != null) {
            store.lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.working = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> table : store.committed.entrySet())
            store.working.put(table.getKey(), new ArrayList<>(table.getValue()));
    }

    public void commitTransaction() {
        store.checkInTransaction();
        store.committed = store.working;
        store.working = null;
        long version = ++store.version;
        store.lock.unlock();
        store.commits.onNext(version);
    }

    public void cancelTransaction() {
        store.checkInTransaction();
        store.working = null;
        store.lock.unlock();
    }

    /**
     * Commits when the transaction returns, cancels when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        boolean committed = false;
        try {
            transaction.execute(this);
            commitTransaction();
            committed = true;
        } finally {
            if (!committed && store.working != null && store.lock.isHeldByCurrentThread())
                cancelTransaction();
        }
    }

    /**
     * Adds a copy of the object and returns it; an object whose primary key is already stored is
     * refused.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store.insert(object, false);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return insertAll(objects, false);
    }

    /**
     * Replaces the stored object with the same primary key by a copy of the object, else adds the
     * copy, and returns it; a class without a primary key is refused.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.insert(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return insertAll(objects, true);
    }

    private <E extends RealmObject> List<E> insertAll(Iterable<E> objects, boolean update) {
        List<E> stored = new ArrayList<>();
        for (E object : objects)
            stored.add(store.insert(object, update));
        return stored;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.table(clazz).clear();
    }

    public void deleteAll() {
        store.checkInTransaction();
        store.working.clear();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        final Subject<Long, Long> commits = BehaviorSubject.create(0L).toSerialized();
        volatile Map<Class<?>, List<Object>> committed = new HashMap<>();
        /** The tables of the open transaction, used only by the thread that holds the lock. */
        Map<Class<?>, List<Object>> working;
        long version;

        void checkInTransaction() {
            if (working == null || !lock.isHeldByCurrentThread())
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }

        List<Object> table(Class<?> clazz) {
            checkInTransaction();
            List<Object> table = working.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                working.put(clazz, table);
            }
            return table;
        }

        /** The thread inside a transaction sees its own changes; others see the last commit. */
        List<Object> rows(Class<?> clazz) {
            Map<Class<?>, List<Object>> tables =
                    working != null && lock.isHeldByCurrentThread() ? working : committed;
            List<Object> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }

        <E extends RealmObject> E insert(E object, boolean update) {
            List<Object> table = table(object.getClass());
            E copy = copy(object);
            Field key = null;
            for (Class<?> c = object.getClass(); c != null && key == null; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.isAnnotationPresent(PrimaryKey.class))
                        key = field(c, f.getName());
            if (key == null && update)
                throw new IllegalArgumentException(object.getClass().getSimpleName()
                        + " has no primary key, so it cannot be updated");
            if (key != null) {
                Object id = get(object, key);
                for (int i = 0; i < table.size(); i++) {
                    Object storedId = get(table.get(i), key);
                    if (id == null ? storedId == null : id.equals(storedId)) {
                        if (!update)
                            throw new IllegalArgumentException("Primary key value already exists: " + id);
                        table.set(i, copy);
                        return copy;
                    }
                }
            }
            table.add(copy);
            return copy;
        }

        /** Realm models have a public no-argument constructor, which Realm uses too. */
        @SuppressWarnings("unchecked")
        static <E extends RealmObject> E copy(E object) {
            try {
                E copy = (E) object.getClass().getConstructor().newInstance();
                for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass())
                    for (Field f : c.getDeclaredFields())
                        if (!Modifier.isStatic(f.getModifiers())) {
                            f.setAccessible(true);
                            f.set(copy, f.get(object));
                        }
                return copy;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(object.getClass().getSimpleName()
                        + " needs a public no-argument constructor", e);
            }
        }

        boolean remove(Collection<? extends RealmObject> objects) {
            boolean removed = false;
            for (RealmObject object : objects) {
                List<Object> table = table(object.getClass());
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            return removed;
        }
    }
}
