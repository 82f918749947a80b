// In-memory stand-in for Realm, whose library runs only on Android devices (native code).
package io.realm;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * The rows a query matched when it ran; asObservable runs the query again after every commit.
 */
public class RealmResults<E extends RealmObject> extends java.util.ArrayList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query, List<E> rows) {
        super(rows);
        this.query = query;
    }

    /**
     * Queries of the in-memory store complete before they return.
     */
    public boolean isLoaded() {
        return true;
    }

    public E first() {
        if (isEmpty())
            throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : get(size() - 1);
    }

    /**
     * Must run inside a transaction; returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = query.realm.store.remove(this);
        clear();
        return deleted;
    }

    /**
     * Emits the current results on subscription and fresh results after each commit to the store.
     */
    public Observable<RealmResults<E>> asObservable() {
        return query.realm.store.commits.map(new Func1<Long, RealmResults<E>>() {
            @Override
            public RealmResults<E> call(Long version) {
                return query.findAll();
            }
        });
    }
}
