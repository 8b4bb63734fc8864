package id.paprika.paprika.api.model;

/**
 * Token of a newly added card with the 3-D Secure page to open and the URL it returns to.
 */
public class CreditCardToken {
    private String token;
    private String authenticationUrl;
    private String callbackUrl;

    public String getToken() {
        return token;
    }

    public String getAuthenticationUrl() {
        return authenticationUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
