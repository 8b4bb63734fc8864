// Stand-in for the Facebook SDK's LoginManager. There is no Facebook sign-in here: a log-in
// starts the ACTION_LOGIN intent for a result, and whoever signs in answers it with RESULT_OK
// and the token in EXTRA_ACCESS_TOKEN (denied permissions in EXTRA_DENIED_PERMISSIONS), a
// cancel, or an error in EXTRA_ERROR. The callback registered on the CallbackManager gets it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.sdk.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_DENIED_PERMISSIONS = "denied_permissions";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();
    private AccessToken currentAccessToken;
    private Set<String> requestedPermissions = new HashSet<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onCancel();
                } else {
                    List<String> deniedList = data.getStringArrayListExtra(EXTRA_DENIED_PERMISSIONS);
                    Set<String> denied = deniedList == null ? new HashSet<String>() : new HashSet<>(deniedList);
                    Set<String> granted = new HashSet<>(requestedPermissions);
                    granted.removeAll(denied);
                    // The token's permissions are the requested ones minus those the answer lists
                    // as denied, unlike the SDK, which takes them from the server's response; for
                    // example, asking for email and public_profile with email denied gives
                    // public_profile.
                    currentAccessToken = new AccessToken(token, granted);
                    callback.onSuccess(new LoginResult(currentAccessToken, granted, denied));
                }
            }
        });
    }
}
