/*
 * Fills the invite screen from the signed-in user's referral data and lets the share button send
 * the referral message through the system share chooser.
 */
package id.paprika.paprika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import id.paprika.paprika.api.model.User;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.TextFormatter;

/**
 * Shows the signed-in user's referral offer and code, and shares the referral message.
 */
public class InviteActivity extends BaseActivity {

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, InviteActivity.class);
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        setupToolbar();
        showDefaultToolbar();
        setToolbarTitle(getString(R.string.invite_friends_header));
        showBackButton();

        // The user is read once and used without a null check, so this screen needs a signed-in
        // user. It is final so the click listener can use it.
        final User user = getCurrentUser();
        ((TextView) findViewById(R.id.invite_title)).setText(user.getReferralTitle());
        ((TextView) findViewById(R.id.invite_description)).setText(TextFormatter.fromHtml(user.getReferralLongDescription()));
        ((TextView) findViewById(R.id.invite_code)).setText(user.getReferralCode());
        ((Button) findViewById(R.id.invite_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // A plain-text send lets any app that accepts shared text receive the message. The
                // chooser is shown each time instead of a remembered default.
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, user.getReferralShareMessage());
                startActivity(Intent.createChooser(share, getString(R.string.invite_friends_header)));
            }
        });
    }

    /**
     * Left empty, so this screen logs no screen event of its own.
     */
    @Override
    public void initLayout() {

    }
}
