// Stand-in for Realm's generated proxy interface ImpressionRealmProxyInterface: the field
// accessors of Impression.
package io.realm;

import java.util.Date;

public interface ImpressionRealmProxyInterface {
    Date realmGet$createdAt();
    String realmGet$outletsString();
    String realmGet$source();
    void realmSet$createdAt(Date createdAt);
    void realmSet$outletsString(String outletsString);
    void realmSet$source(String source);
}
