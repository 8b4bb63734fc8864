package id.paprika.paprika.api.model;

import android.net.Uri;

import java.util.Date;

/**
 * One chat message. A message from the server counts as sent; one built locally with Builder is
 * pending (not sent, not failed) until its upload succeeds or fails. imageFile, sent and failed
 * are local state and never go through Gson.
 */
public class Message extends PaprikaObject {
    private String content;
    private String imageUrl;
    private float ratio;
    private Date createdAt;
    private boolean sentByMe;
    private Banner banner;
    private Promotion promotion;
    private transient Uri imageFile;
    private transient boolean sent = true;
    private transient boolean failed;

    public Message() {
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRatio() {
        return ratio;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isSentByMe() {
        return sentByMe;
    }

    public Banner getBanner() {
        return banner;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public Uri getImageFile() {
        return imageFile;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    /**
     * Builds the user's own outgoing message, pending until the upload answers.
     */
    public static class Builder {
        private final Message message = new Message();

        public Builder setCreatedAt(Date createdAt) {
            message.createdAt = createdAt;
            return this;
        }

        public Builder setContent(String content) {
            message.content = content;
            return this;
        }

        public Builder setImageFile(Uri imageFile) {
            message.imageFile = imageFile;
            return this;
        }

        public Message build() {
            message.sentByMe = true;
            message.sent = false;
            return message;
        }
    }
}
