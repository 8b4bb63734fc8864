/*
 * Carries a single token string, which is read only through its getter.
 */
package id.paprika.paprika.api.model;

public class Token {
    private String token;

    public String getToken() {
        return token;
    }
}
