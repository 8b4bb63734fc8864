/*
 * Holds one chat conversation as a Realm object and keeps the local copy in step with the server.
 * fetchAllConversationsAsync sends the sync marker kept in shared preferences to the API, writes
 * the returned list in an async Realm transaction, moves the marker forward and then reports to an
 * OnConversationsLoadedCallback. getAllConversation and getUnreadMessagesCount share one lazily
 * built query over the default Realm, sorted by date with the newest first. clearAllConversations
 * deletes the stored rows, but it leaves the marker in place.
 */
package id.paprika.paprika.api.model;

import android.content.SharedPreferences;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.ApiCallback;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.result.ConversationResult;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.helper.RealmHelper;
import id.paprika.paprika.view.LogoImageView;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.ConversationRealmProxyInterface;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Conversation extends RealmObject implements PaprikaObjectInterface, ConversationRealmProxyInterface {
    public static String TYPE_MESSAGE = "content";
    public static String TYPE_IMAGE = "image";
    public static String TYPE_BANNER = "banner";

    // Cached query of all conversations, newest first
    private static RealmResults<Conversation> conversations;

    private String id;
    private String name;
    private String imageUrl;
    private String message;
    private String messageType;
    private Date date;
    private int unreadsCount;

    public Conversation() {
    }

    @Override
    public String getId() {
        return realmGet$id();
    }

    @Override
    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        this.realmSet$imageUrl(imageUrl);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        this.realmSet$message(message);
    }

    public Date getDate() {
        return realmGet$date();
    }

    public void setDate(Date date) {
        this.realmSet$date(date);
    }

    public int getUnreadsCount() {
        return realmGet$unreadsCount();
    }

    public void setUnreadsCount(int unreadsCount) {
        this.realmSet$unreadsCount(unreadsCount);
    }

    public String getMessageType() {
        return realmGet$messageType();
    }

    public void setMessageType(String messageType) {
        this.realmSet$messageType(messageType);
    }

    /**
     * Passes the image URL and the name to the view together, so the view gets both values at
     * once.
     */
    public void loadImage(RequestManager glide, LogoImageView imageView) {
        imageView.load(glide, getImageUrl(), getName());
    }

    /**
     * Builds the shared query on the first call from either static reader, then adds up
     * unreadsCount across every row it holds. Because RealmResults update themselves, later calls
     * see rows written since then. For example, rows with 2, 0 and 5 unread give 7, and an empty
     * table gives 0.
     */
    public static int getUnreadMessagesCount() {
        if (conversations == null) {
            conversations = Realm.getDefaultInstance().where(Conversation.class).findAllSorted("date", Sort.DESCENDING);
        }

        int unreadCount = 0;
        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            unreadCount += conversation.getUnreadsCount();
        }

        return unreadCount;
    }

    /**
     * Returns the same RealmResults instance that getUnreadMessagesCount uses, so both always read
     * one query with one sort order.
     */
    public static RealmResults<Conversation> getAllConversation() {
        if (conversations == null) {
            conversations = Realm.getDefaultInstance().where(Conversation.class).findAllSorted("date", Sort.DESCENDING);
        }

        return conversations;
    }

    /**
     * Sends the stored marker, which is null before the first successful sync, together with 0.
     * The returned Call is the one already enqueued, so a caller can cancel it; cancelling reaches
     * onCanceled and then failed(error, true).
     */
    public static Call<ConversationResult> fetchAllConversationsAsync(final OnConversationsLoadedCallback callback) {
        Call<ConversationResult> conversationResultCall = PaprikaApi
                .getRepository(ConversationRepository.class)
                .getConversations(Conversation.getLastSyncedAt(), 0);

        conversationResultCall.enqueue(new ApiCallback<ConversationResult, List<Conversation>>() {
            @Override
            public void onSuccess(Call<ConversationResult> call, Response<ConversationResult> response, ConversationResult result, final List<Conversation> conversations) {
                RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
                    @Override
                    public void onSuccess(Realm realm) {
                        realm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Inserts the received rows or updates the ones already stored, in
                                // a background transaction, so that rows missing from the response
                                // stay in place.
                                realm.copyToRealmOrUpdate(conversations);
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // The marker moves only when the response held at least one
                                // conversation, so an empty list keeps the previous marker.
                                if (conversations != null && !conversations.isEmpty()) {
                                    Conversation.updateLastSyncedAt(result.getLastSyncedAt());
                                }

                                callback.succeed();
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                callback.succeed();
                            }
                        });
                    }
                });
            }

            @Override
            public void onNoContent(Call<ConversationResult> call, Response<ConversationResult> response) {
                callback.succeed();
            }

            @Override
            public void onFailure(Call<ConversationResult> call, ApiError error) {
                // API error responses go to the ApiError overload. Transport failures and
                // cancellations go to the Throwable overload.
                callback.failed(error);
            }

            @Override
            public void onFailed(Call<ConversationResult> call, Throwable error) {
                callback.failed(error, false);
            }

            @Override
            public void onCanceled(Call<ConversationResult> call, Throwable error) {
                // Runs the base class handling first and only then tells the caller, with
                // isCanceled set to true.
                super.onCanceled(call, error);
                callback.failed(error, true);
            }
        });

        return conversationResultCall;
    }

    /**
     * Reads the marker under the key "lastSyncedConversation" and returns null if no sync has
     * stored one yet.
     */
    public static String getLastSyncedAt() {
        return PaprikaApi.getPreferences().getString("lastSyncedConversation", null);
    }

    /**
     * apply() writes the preference in the background, but getLastSyncedAt sees the new value
     * right after this returns.
     */
    private static void updateLastSyncedAt(String lastSyncedAt) {
        SharedPreferences.Editor edit = PaprikaApi.getPreferences().edit();
        edit.putString("lastSyncedConversation", lastSyncedAt);
        edit.apply();
    }

    /**
     * Runs a blocking transaction on the caller's Realm that removes every Conversation row. The
     * sync marker is not reset, so the next fetch still sends the last stored marker.
     */
    public static void clearAllConversations(Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(Conversation.class);
            }
        });
    }

    /**
     * The realmGet$/realmSet$ methods implement the proxy interface by reading and writing the
     * plain fields, and every public getter and setter above goes through them.
     */
    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public String realmGet$messageType() {
        return messageType;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$unreadsCount() {
        return unreadsCount;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }

    @Override
    public void realmSet$messageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$unreadsCount(int unreadsCount) {
        this.unreadsCount = unreadsCount;
    }

    /**
     * Lets fetchAllConversationsAsync report back. succeed() covers both a stored result and a
     * no-content reply.
     */
    public interface OnConversationsLoadedCallback {
        void failed(ApiError error);
        void failed(Throwable error, boolean isCanceled);
        void succeed();
    }
}
