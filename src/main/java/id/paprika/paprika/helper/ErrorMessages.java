/*
 * Turns API errors and throwables into user-facing text drawn from string resources. For an API
 * error the branch order decides the text: 401, then code 0, then 404, then codes of 500 and
 * above, then 400, and anything else falls to errorMessage. A 401 while a user is signed in also
 * logs that user out and opens the onboarding screen in a fresh task.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.content.Intent;

import id.paprika.paprika.OnboardingActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;

import java.io.IOException;

/**
 * Centralized Class to resolve the paprika error messages.
 */
public class ErrorMessages {

  /**
   * Get a person-friendly error message.
   *
   * @param context The context
   * @param error   The error object
   * @return A person-friendly version of the error message
   */
  public static String getErrorMessage(Context context, ApiError error) {
    String message;

    // A 401 whose message is null skips every later coded branch except code 0 and lands in
    // errorMessage, which returns the generic long error for a null message.
    if (error.getMessage() != null && error.getIntCode() == 401) {
      // With no signed-in user there is nothing to log out, so the server's own message is shown.
      if (User.getCurrentUser() != null) {
        User.logout(context);
        final Intent intent = new Intent(context, OnboardingActivity.class);
        intent.putExtra("source",
            context.getString(R.string.track_property_onboarding_source_session_timeout));
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the old back
        // stack so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        message = context.getString(R.string.error_session_expired);
      } else {
        message = error.getMessage();
      }
    } else if (error.getIntCode() == 0) {
      message = context.getString(R.string.error_other_long);
    } else if (error.getMessage() != null && error.getIntCode() == 404) {
      message = context.getString(R.string.error_page_not_found);
    } else if (error.getMessage() != null && (error.getIntCode() >= 500)) {
      message = context.getString(R.string.error_other_long);
    } else if (error.getMessage() != null && error.getIntCode() == 400) {
      // Only 400 responses show the error's preferred message.
      message = error.getPreferedErrorMessage();
    } else {
      message = errorMessage(error, context);
    }

    return message;
  }

  /**
   * An IOException gets the short network text and any other throwable gets the generic long text;
   * a null context yields an empty string.
   */
  public static String getErrorMessage(Context context, Throwable t) {
    if (context != null) {
      return t instanceof IOException ? context.getString(R.string.error_network_short) : context
          .getString(R.string.error_other_long);
    }

    return "";
  }

  /**
   * With no context the raw message, or null, is returned. A null error, null message or empty
   * message gives the generic long error.
   */
  public static String errorMessage(Exception error, Context context) {
    if (context == null) {
      return error != null ? error.getMessage() : null;
    }
    if (error == null) {
      return context.getString(R.string.error_other_long);
    }
    String message = error.getMessage();
    if (message == null || message.equals("")) {
      return context.getString(R.string.error_other_long);
    }
    return error.getMessage();
  }
}
