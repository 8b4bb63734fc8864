// Stand-in for Realm's generated proxy interface k: the field accessors of Facility.
package io.realm;

public interface k {
    String realmGet$id();
    String realmGet$name();
    void realmSet$id(String id);
    void realmSet$name(String name);
}
