/*
 * Read-only pop-up content: an image URL, a description, a URI string and the name of the action,
 * each returned by a getter.
 */
package id.paprika.paprika.api.model;

public class PopUp extends PaprikaObject {
    private String imageUrl;
    private String description;
    private String uri;
    private String actionName;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }

    public String getActionName() {
        return actionName;
    }
}
