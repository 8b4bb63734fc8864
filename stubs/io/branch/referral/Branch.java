// Stand-in for the Branch deep-link SDK. There is no link server: a session started from a link
// answers with the link's own query parameters as the referring parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;
    private final Context context;
    private JSONObject latestParams = new JSONObject();

    private Branch(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch(context);
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    /** Null until the app has set it up. */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /** Forgets the referring parameters. */
    public synchronized void logout() {
        latestParams = new JSONObject();
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        BranchError error = null;
        try {
            // True for any non-null uri, Branch link or not; Branch sets it only when one of its
            // own links opened the app.
            params.put("+clicked_branch_link", data != null);
            if (data != null && data.isHierarchical()) {
                params.put("~referring_link", data.toString());
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException ex) {
            error = new BranchError(ex.getMessage());
        }
        synchronized (this) {
            if (error == null) latestParams = params;
        }
        final BranchError sessionError = error;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(params, sessionError);
                }
            });
        }
        return true;
    }

    public synchronized JSONObject getLatestReferringParams() {
        return latestParams;
    }
}
