/*
 * Read-only named page whose content is returned as a single string.
 */
package id.paprika.paprika.api.model;

public class Page extends PaprikaObject {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
