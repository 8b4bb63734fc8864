/*
 * Carries a single message string, which is read only through its getter.
 */
package id.paprika.paprika.api.model;

public class StatusResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
