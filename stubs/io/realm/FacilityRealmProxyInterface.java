// Stand-in for Realm's generated proxy interface FacilityRealmProxyInterface: the field accessors
// of Facility.
package io.realm;

public interface FacilityRealmProxyInterface {
    String realmGet$id();
    String realmGet$name();
    void realmSet$id(String id);
    void realmSet$name(String name);
}
