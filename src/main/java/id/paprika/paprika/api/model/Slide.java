/*
 * A slide with a name, image URL and optional link; hasUrl treats a null link and an empty link
 * alike as no link.
 */
package id.paprika.paprika.api.model;

public class Slide extends PaprikaObject {
    private String name;
    private String imageUrl;
    private String url;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }
}
