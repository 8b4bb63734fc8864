/*
 * Read-only brand record holding a name, an image URL and a count of outlets, each returned by a
 * getter.
 */
package id.paprika.paprika.api.model;

public class Brand extends PaprikaObject {
    private String name;
    private String imageUrl;
    private int outletsCount;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getOutletsCount() {
        return outletsCount;
    }
}
