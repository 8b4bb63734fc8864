/*
 * Read-only user comment with author name, image URL, text and creation time; only deletable can
 * be changed, through setDeletable.
 */
package id.paprika.paprika.api.model;

import java.util.Date;

public class Comment extends PaprikaObject {
    private String name;
    private String imageUrl;
    private String comment;
    private Date createdAt;
    /**
     * Only field with a setter, so it can change after the object is built.
     */
    private boolean deletable;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getComment() {
        return comment;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
