/*
 * Social post data where likesCount, liked and deletable each have a setter and every other field
 * only a getter.
 */
package id.paprika.paprika.api.model;

import java.util.Date;

/**
 * A social feed post. liked, likesCount and deletable are updated locally after a like or a
 * status check.
 */
public class Post extends PaprikaObject {
    private String name;
    private String imageUrl;
    private Date createdAt;
    private String message;
    private String moodUrl;
    private String outletId;
    private String outletName;
    /**
     * cashback and discount are whole numbers, unlike Outlet's double percentages.
     */
    private int cashback;
    private int discount;
    /**
     * Plain int counters; they start at 0 when no value is assigned.
     */
    private int likesCount;
    private int commentsCount;
    private boolean liked;
    private boolean deletable;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getMessage() {
        return message;
    }

    public String getMoodUrl() {
        return moodUrl;
    }

    public String getOutletId() {
        return outletId;
    }

    public String getOutletName() {
        return outletName;
    }

    public int getCashback() {
        return cashback;
    }

    public int getDiscount() {
        return discount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    /**
     * Sets the count as given; nothing here keeps it in step with liked, so a caller that flips
     * liked must adjust the count too, for example from 4 to 5 on a like.
     */
    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Does not touch likesCount.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
