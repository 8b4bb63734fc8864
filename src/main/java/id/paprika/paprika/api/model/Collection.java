package id.paprika.paprika.api.model;

/**
 * A curated collection of outlets or offers; type is "outlet" or "banner".
 */
public class Collection extends PaprikaObject {
    private String code;
    private String name;
    private String imageUrl;
    private String type;
    private int itemsCount;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public int getItemsCount() {
        return itemsCount;
    }
}
