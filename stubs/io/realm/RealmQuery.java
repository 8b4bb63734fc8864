// Stand-in for Realm's RealmQuery: equality conditions joined by and/or over the stored objects
// of one class, read by field name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Filters the stored objects of one class by reading their fields through reflection. equalTo adds
 * to the newest condition group and or() opens another, so an object matches when all conditions
 * of any one group equal its values. findAllSorted keeps its sort on the query, which puts nulls
 * first before a descending reversal.
 */
public class RealmQuery<E extends RealmObject> {
    final Class<E> clazz;
    // Each group is a list of (field, value) pairs that must all match; any group may match.
    private final List<List<Object[]>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<Object[]>());
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        groups.get(groups.size() - 1).add(new Object[]{fieldName, value});
        return this;
    }

    /** Starts another group of conditions. */
    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** Results ordered by the field. */
    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return findAll();
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.objects(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        if (sortField != null) {
            found.sort((first, second) -> compare(value(first, sortField), value(second, sortField)));
            if (sortOrder == Sort.DESCENDING) {
                Collections.reverse(found);
            }
        }
        return found;
    }

    private boolean matches(E object) {
        for (List<Object[]> group : groups) {
            boolean all = true;
            for (Object[] condition : group) {
                all &= Objects.equals(value(object, (String) condition[0]), condition[1]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object first, Object second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) first).compareTo(second);
    }

    static Object value(Object object, String fieldName) {
        try {
            Field field = field(object.getClass(), fieldName);
            if (field == null) {
                throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
            }
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
