/*
 * Holds a comment id and whether that comment may be deleted, as plain fields with getters and
 * setters.
 */
package id.paprika.paprika.api.model;

public class CommentStatus {
    private String commentId;
    private boolean deletable;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
