package id.paprika.paprika.api.model.result;

import id.paprika.paprika.api.model.User;

/**
 * A user result that also carries the new authorization token issued after a profile or phone
 * number change.
 */
public class UserResult extends Result<User> {
    private String authorizationToken;

    public String getAuthorizationToken() {
        return authorizationToken;
    }
}
