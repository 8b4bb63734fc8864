package id.paprika.paprika.api.model.result;

import id.paprika.paprika.api.model.Transaction;
import id.paprika.paprika.api.model.User;

/**
 * A created transaction together with the user as it stands afterwards (balance, points) and the
 * server's message.
 */
public class TransactionResult extends Result<Transaction> {
    private User user;
    private String message;

    public User getUser() {
        return user;
    }

    public String getMessage() {
        return message;
    }
}
