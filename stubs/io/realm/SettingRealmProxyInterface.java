// Stand-in for Realm's generated proxy interface SettingRealmProxyInterface: the field accessors
// of Setting.
package io.realm;

/**
 * Declares eleven String fields, each with a realmGet$ getter and a matching realmSet$ setter.
 */
public interface SettingRealmProxyInterface {
    String realmGet$permissionLocationMessageAndroid();
    String realmGet$permissionLocationTitleAndroid();
    String realmGet$permissionNotificationMessageAndroid();
    String realmGet$permissionNotificationTitleAndroid();
    String realmGet$recommendationAction();
    String realmGet$recommendationImageUrl();
    String realmGet$recommendationTitle();
    String realmGet$referralAction();
    String realmGet$referralDescription();
    String realmGet$referralImageUrl();
    String realmGet$referralTitle();
    void realmSet$permissionLocationMessageAndroid(String value);
    void realmSet$permissionLocationTitleAndroid(String value);
    void realmSet$permissionNotificationMessageAndroid(String value);
    void realmSet$permissionNotificationTitleAndroid(String value);
    void realmSet$recommendationAction(String value);
    void realmSet$recommendationImageUrl(String value);
    void realmSet$recommendationTitle(String value);
    void realmSet$referralAction(String value);
    void realmSet$referralDescription(String value);
    void realmSet$referralImageUrl(String value);
    void realmSet$referralTitle(String value);
}
