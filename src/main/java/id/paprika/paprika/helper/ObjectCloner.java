/*
 * Deep-copies an object by serialising it to JSON with Gson and reading it back into the object's
 * runtime class, so only the state that Gson serialises survives the copy.
 */
package id.paprika.paprika.helper;

import com.google.gson.Gson;

public class ObjectCloner {

    public static <T> T copy(T original) {
        return (T) new ObjectCloner.Copier<>(original).roundTrip();
    }

    private static class Copier<T> {
        T value;

        private Copier(T value) {
            super();
            this.value = value;
        }

        private T roundTrip() {
            // deserialize into the runtime class of the value
            return (T) fromJson(toJson(value), value);
        }

        private String toJson(T o) {
            return new Gson().toJson(o);
        }

        private Object fromJson(String s, Object o) {
            // The original must be non-null, because its getClass picks the type to rebuild.
            return new Gson().fromJson(s, o.getClass());
        }
    }
}
