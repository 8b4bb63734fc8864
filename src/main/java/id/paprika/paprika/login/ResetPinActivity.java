/*
 * Hosts the PIN reset flow in a toolbar layout and holds the state its fragments share: the source
 * extra, the reset token and the phone number. With a signed-in user, the phone number comes from
 * that user and the flow starts at ResetPinVerificationFragment; without one it starts at
 * ResetPinRequestFragment. Fragments read these values back through the getters, which turn an
 * unset phone number or token into an empty string.
 */
package id.paprika.paprika.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import id.paprika.paprika.R;
import id.paprika.paprika.base.BaseActivity;

public class ResetPinActivity extends BaseActivity {

    private String source;
    private String resetToken;
    private String phoneNumber;

    @Override
    public void initLayout() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.reset_pin));
        showBackButton();

        // source stays null when the intent has no "source" extra, and unlike the other two
        // getters, getSource returns that null as it is.
        if (getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
        }

        if (getCurrentUser() != null) {

            // The number is set before any fragment is created, so a fragment reading
            // getPhoneNumber sees it.
            setPhoneNumber(getCurrentUser().getPhoneNumber());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, new ResetPinVerificationFragment());
            transaction.commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, new ResetPinRequestFragment());
            transaction.commit();
        }
    }

    public String getPhoneNumber() {
        return phoneNumber != null ? phoneNumber : "";
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSource() {
        return source;
    }

    public String getResetToken() {
        return resetToken != null ? resetToken : "";
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }
}
