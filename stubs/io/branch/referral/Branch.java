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
    /** BranchReferralInitListener */
    public interface e {
        void a(JSONObject referringParams, io.branch.referral.e error);
    }

    private static Branch instance;
    private final Context context;
    private JSONObject latestParams = new JSONObject();

    private Branch(Context context) {
        this.context = context.getApplicationContext();
    }

    /** getAutoInstance */
    public static synchronized Branch b(Context context) {
        if (instance == null) instance = new Branch(context);
        return instance;
    }

    /** getInstance(Context) */
    public static Branch a(Context context) {
        return b(context);
    }

    /** getInstance: null until the app has set it up. */
    public static synchronized Branch a() {
        return instance;
    }

    /** logout: forgets the referring parameters. */
    public synchronized void e() {
        latestParams = new JSONObject();
    }

    /** initSession */
    public boolean a(final e callback, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        io.branch.referral.e error = null;
        try {
            params.put("+clicked_branch_link", data != null);
            if (data != null && data.isHierarchical()) {
                params.put("~referring_link", data.toString());
                for (String name : data.getQueryParameterNames()) params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException ex) {
            error = new io.branch.referral.e(ex.getMessage());
        }
        synchronized (this) {
            if (error == null) latestParams = params;
        }
        final io.branch.referral.e sessionError = error;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.a(params, sessionError);
                }
            });
        }
        return true;
    }

    public synchronized JSONObject getLatestReferringParams() {
        return latestParams;
    }
}
