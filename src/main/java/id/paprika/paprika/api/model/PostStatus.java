package id.paprika.paprika.api.model;

/**
 * Current like and delete state of one post for the signed-in user.
 */
public class PostStatus {
    private String postId;
    private boolean liked;
    private boolean deletable;

    public String getPostId() {
        return postId;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isDeletable() {
        return deletable;
    }
}
