package id.paprika.paprika.helper;

import android.content.Context;

import id.paprika.paprika.R;

public class ErrorMessages2 {
    /**
     * Falls back to the generic long error string when the exception message is null or empty.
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
