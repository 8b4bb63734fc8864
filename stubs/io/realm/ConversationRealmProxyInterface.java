// Stand-in for Realm's generated proxy interface ConversationRealmProxyInterface: the field
// accessors of Conversation.
package io.realm;

import java.util.Date;

public interface ConversationRealmProxyInterface {
    Date realmGet$date();
    String realmGet$id();
    String realmGet$imageUrl();
    String realmGet$message();
    String realmGet$messageType();
    String realmGet$name();
    int realmGet$unreadsCount();
    void realmSet$date(Date date);
    void realmSet$id(String id);
    void realmSet$imageUrl(String imageUrl);
    void realmSet$message(String message);
    void realmSet$messageType(String messageType);
    void realmSet$name(String name);
    void realmSet$unreadsCount(int unreadsCount);
}
