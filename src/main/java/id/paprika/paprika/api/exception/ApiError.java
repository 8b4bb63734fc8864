/*
 * An exception describing a failed API call by a string code, a top-level message and an optional
 * list of detailed Error entries; it can also be passed between Android components as a
 * Parcelable. getPreferedErrorMessage picks the text to show, and getErrorType classifies the
 * failure from the detailed codes.
 */
package id.paprika.paprika.api.exception;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ApiError extends Exception implements Parcelable {
    /**
     * Error constant for a network error.
     */
    public static int NETWORK_ERROR = 0;
    /**
     * Error constant for an unexpected error.
     */
    public static int UNEXPECTED_ERROR = 1;

    /**
     * Error type constant for OTHER ERROR
     */
    public static final String OTHER_ERROR = "";
    /**
     * Error type constant for CREDIT CARD ERROR
     */
    public static final String CREDIT_CARD_ERROR = "2001";
    /**
     * Error type constant for NEED KYC ERROR
     */
    public static final String NEED_KYC_ERROR = "1001";

    /**
     * Lint-only check that ErrorType parameters get one of the three constants; the annotation is
     * not kept at runtime.
     */
    @StringDef({OTHER_ERROR,CREDIT_CARD_ERROR,NEED_KYC_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {}

    /**
     * An application specific error code.
     */
    private String code;

    /**
     * A message to describe the error.
     */
    private String message;

    /**
     * Detailed errors.
     */
    private List<Error> errors;

    /**
     * Parses the code as a decimal int; a null or non-numeric code makes Integer.valueOf throw
     * NumberFormatException.
     */
    public int getIntCode(){return Integer.valueOf(code);}

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns the stored field, because the constructor never passes the message to Exception,
     * whose own message stays null.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }

    /**
     * Uses the first detailed error's message; with a null or empty list it falls back to the
     * top-level message, which may itself be null.
     */
    public String getPreferedErrorMessage() {
        List<Error> errorList = getErrors();

        if(errorList != null && errorList.size() > 0) {
            return errorList.get(0).getMessage();
        }

        return getMessage();
    }

    /**
     * Walks the detailed errors in order and returns the first known code, e.g. codes [null,
     * "1001", "2001"] give NEED_KYC_ERROR since the null is skipped and "1001" comes first; no
     * list or no match gives OTHER_ERROR.
     */
    public String getErrorType() {
        if (errors != null) {
            for (Error error : errors) {
                if (error.getErrorCode() != null) {
                    if (error.getErrorCode().equals(CREDIT_CARD_ERROR)) {
                        return CREDIT_CARD_ERROR;
                    } else if (error.getErrorCode().equals(NEED_KYC_ERROR)) {
                        return NEED_KYC_ERROR;
                    }
                }
            }
        }

        return OTHER_ERROR;
    }

    public ApiError(String code, String message, List<Error> errors) {
        this.code = code;
        this.message = message;
        this.errors = errors;
    }

    public static final Parcelable.Creator<ApiError> CREATOR = new Parcelable.Creator<ApiError>() {
        public ApiError createFromParcel(Parcel in) {
            return new ApiError(in);
        }

        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel constructor reads code, message and errors back in this same order.
        parcel.writeString(code);
        parcel.writeString(message);
        parcel.writeList(errors);
    }

    protected ApiError(Parcel in) {
        this.code = in.readString();
        this.message = in.readString();
        // After unparceling, errors is a fresh ArrayList rather than null; Error's class loader
        // lets readList rebuild its elements.
        this.errors = new ArrayList<Error>();
        in.readList(this.errors, Error.class.getClassLoader());
    }
}
