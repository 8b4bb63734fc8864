// Stand-in for Branch's error (called by its short name e).
package io.branch.referral;

public class e {
    private final String message;

    public e(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
