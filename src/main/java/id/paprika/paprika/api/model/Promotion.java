/*
 * Carries a single code string, which is read only through its getter.
 */
package id.paprika.paprika.api.model;

public class Promotion {
    private String code;

    public String getCode() {
        return code;
    }
}
