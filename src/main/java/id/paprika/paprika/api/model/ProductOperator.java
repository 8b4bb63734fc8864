/*
 * Read-only operator entry with a code, a name, a logo URL and an operator string, each returned
 * as stored.
 */
package id.paprika.paprika.api.model;

public class ProductOperator extends PaprikaObject {
    private String code;
    private String name;
    private String logoUrl;
    private String operator;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getOperator() {
        return operator;
    }
}
