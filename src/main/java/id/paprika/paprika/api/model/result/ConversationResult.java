/*
 * Carries a list of conversations in the Result envelope, plus a lastSyncedAt value kept as a
 * plain string rather than a date.
 */
package id.paprika.paprika.api.model.result;

import id.paprika.paprika.api.model.Conversation;

import java.util.List;

public class ConversationResult extends Result<List<Conversation>> {

    private String lastSyncedAt;

    public String getLastSyncedAt() {
        return lastSyncedAt;
    }

    public void setLastSyncedAt(String lastSyncedAt) {
        this.lastSyncedAt = lastSyncedAt;
    }
}
