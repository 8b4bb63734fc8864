// Stand-in for the Facebook SDK's access token.
package com.facebook;

import java.util.Set;

public class AccessToken {
    private final String token;
    private final Set<String> permissions;

    /**
     * Keeps no user id, app id or expiry date, unlike the SDK's token.
     */
    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
