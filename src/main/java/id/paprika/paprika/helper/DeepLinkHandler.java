/*
 * Routes deep-link strings that use the custom scheme prefix. handleLink opens recognised feature
 * hosts directly. Hosts that need an account (invite, topup, kyc) open only for a signed-in user;
 * for anyone else a dialog leads to onboarding. isInternalLink and getLoginMessage each parse the
 * link and match its host, and createLinkIntent applies the same two checks to build an intent
 * without starting it. Every intent built here carries the source string given at construction as
 * the "source" extra.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import id.paprika.paprika.OnboardingActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

public class DeepLinkHandler {

    private Context context;
    private String source;

    public DeepLinkHandler(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Links that match neither check, including other schemes and unknown hosts, are ignored
     * without feedback. For a login-gated link, getLoginMessage runs twice: once as the test and
     * once to fetch the text.
     */
    public void handleLink(String link) {
        if (isInternalLink(link)) {
            this.openLink(link);
        } else if (getLoginMessage(link) != null) {
            this.handleGuestLink(link, this.getLoginMessage(link));
        }
    }

    /**
     * The prefix check and a non-null host must both pass before the switch, because switching on
     * a null String throws NullPointerException.
     */
    private boolean isInternalLink(String link) {
        if (link.startsWith("paprika://") && Uri.parse(link).getHost() != null) {
            Uri uri = Uri.parse(link);

            switch (uri.getHost()) {
                case "outlets":
                case "offers":
                case "categories":
                case "howtouse":
                case "pulsa":
                case "datapackage":
                case "plnpostpaid":
                case "plnprepaid":
                case "pdam":
                case "pgn":
                case "bpjskesehatan":
                case "telkom":
                case "game":
                case "multifinance":
                case "bolt":
                case "hppostpaid":
                case "tvpostpaid":
                case "gopay":
                case "tokocash":
                case "creditcardbill":
                case "discount":
                case "cashback":
                case "nearby":
                case "newoutlets":

                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the localized prompt for hosts that require login, or null for any other link.
     * handleLink and createLinkIntent both test that null result.
     */
    private String getLoginMessage(String link) {
        if (link.startsWith("paprika://") && Uri.parse(link).getHost() != null) {
            Uri uri = Uri.parse(link);

            switch (uri.getHost()) {
                case "invite":
                    return context.getString(R.string.login_to_invite_friends);
                case "topup":
                    return context.getString(R.string.login_to_top_up);
                case "kyc":
                    return context.getString(R.string.login_to_kyc);
            }
        }

        return null;
    }

    /**
     * Returns null when the link is neither internal nor login-gated, so callers must check the
     * result before starting it. Unlike handleLink, it does not check whether a user is signed in.
     */
    public Intent createLinkIntent(String link) {
        if (this.isInternalLink(link) || this.getLoginMessage(link) != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.putExtra("source", source);

            return intent;
        } else {
            return null;
        }
    }

    /**
     * The dialog action starts onboarding with skipLogin set and the same source.
     */
    private void handleGuestLink(final String link, String message) {
        if (User.getCurrentUser() != null) {
            this.openLink(link);
        } else {
            MessageDialog dialog = MessageDialog.create(context);
            dialog.setMessage(message);
            dialog.setAction(new CustomDialog.DialogAction() {
                @Override
                public void onAction() {
                    Intent intent = new Intent(context, OnboardingActivity.class);
                    intent.putExtra("source", source);
                    intent.putExtra("skipLogin", true);
                    context.startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    private void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.putExtra("source", source);
        context.startActivity(intent);
    }
}
