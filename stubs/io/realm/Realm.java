// Stand-in for Realm's Realm: one in-memory object store shared by every instance (as one database
// file would be), kept per model class. Writes run in transactions on the calling thread; after
// each commit the live results are run again and their change listeners told.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final List<WeakReference<RealmResults<?>>> liveResults = new ArrayList<>();
    private static RealmConfiguration defaultConfiguration;

    /** The store lives in memory, so a process (here: each start of the app) begins empty. */
    public static void init(Context context) {
        synchronized (store) {
            store.clear();
            // results kept from before (the app's static queries) now see the empty store
            for (WeakReference<RealmResults<?>> result : liveResults) {
                if (result.get() != null) result.get().refresh();
            }
        }
    }

    /**
     * The configuration is only stored, never read, so no schema version is checked and no
     * migration runs, unlike Realm, which migrates a file of a lower version on open.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Empty here; Realm releases the instance's resources on close.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void executeTransaction(Transaction transaction) {
        // The snapshot restores only which objects each class holds, so field changes to stored
        // objects survive a failure here, while Realm rolls back the whole transaction.
        Map<Class<?>, List<RealmObject>> before = new HashMap<>();
        synchronized (store) {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : store.entrySet()) {
                before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.clear();
                store.putAll(before);
                throw e;
            }
        }
        commit();
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** The write commits at once; its callback comes later on the caller's looper, as Realm's does. */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        Handler caller = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        try {
            executeTransaction(transaction);
        } catch (final RuntimeException e) {
            if (onError == null) {
                throw e;
            }
            caller.post(() -> onError.onError(e));
            return;
        }
        caller.post(onSuccess::onSuccess);
    }

    /**
     * Neither an open write transaction nor a duplicate id is checked here; Realm throws outside a
     * transaction and on a clashing primary key.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, false);
    }

    /** Stores each object, replacing a stored one with the same id. */
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        if (objects != null) {
            for (E object : objects) {
                managed.add(store(object, true));
            }
        }
        return managed;
    }

    /** Stores the object, replacing a stored one with the same id. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** A detached copy of the object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null) {
            return null;
        }
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        deleteAll(clazz, objects(clazz));
    }

    private <E extends RealmObject> E store(E object, boolean update) {
        // The key is a field named id; without one the object is appended, where Realm throws
        // IllegalArgumentException for a class lacking a primary key.
        Field id = update ? RealmQuery.field(object.getClass(), "id") : null;
        if (id != null) {
            E stored = where(clazzOf(object)).equalTo("id", RealmQuery.value(object, "id")).findFirst();
            if (stored != null) {
                copyFields(object, stored);
                return stored;
            }
        }
        E managed = copyFromRealm(object);
        synchronized (store) {
            List<RealmObject> objects = store.get(object.getClass());
            if (objects == null) {
                objects = new ArrayList<>();
                store.put(object.getClass(), objects);
            }
            objects.add(managed);
        }
        return managed;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> Class<E> clazzOf(E object) {
        return (Class<E>) object.getClass();
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Class<?> c = from.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        field.set(to, field.get(from));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (store) {
            List<RealmObject> objects = store.get(clazz);
            return objects == null ? new ArrayList<E>() : new ArrayList<>((List<E>) objects);
        }
    }

    static void deleteAll(Class<?> clazz, List<? extends RealmObject> objects) {
        synchronized (store) {
            List<RealmObject> stored = store.get(clazz);
            for (RealmObject object : new ArrayList<>(objects)) {
                if (stored != null && stored.removeIf(o -> o == object)) {
                    object.realmDeleted = true;
                }
            }
        }
    }

    static void track(RealmResults<?> results) {
        synchronized (store) {
            liveResults.add(new WeakReference<RealmResults<?>>(results));
        }
    }

    private static void commit() {
        List<RealmResults<?>> results = new ArrayList<>();
        synchronized (store) {
            for (Iterator<WeakReference<RealmResults<?>>> it = liveResults.iterator(); it.hasNext(); ) {
                RealmResults<?> result = it.next().get();
                if (result == null) {
                    it.remove();
                } else {
                    result.refresh();
                    results.add(result);
                }
            }
        }
        // Listeners run synchronously before executeTransaction returns, whereas Realm delivers
        // change notifications later through the thread's looper.
        for (RealmResults<?> result : results) {
            result.notifyListeners();
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
