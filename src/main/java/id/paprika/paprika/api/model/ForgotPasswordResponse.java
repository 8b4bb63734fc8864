/*
 * Adds a flag to the status response that tells whether the password reset needs a verification
 * step.
 */
package id.paprika.paprika.api.model;

public class ForgotPasswordResponse extends StatusResponse {
    private boolean needVerification;

    public boolean isNeedVerification() {
        return needVerification;
    }

    public void setNeedVerification(boolean needVerification) {
        this.needVerification = needVerification;
    }
}
