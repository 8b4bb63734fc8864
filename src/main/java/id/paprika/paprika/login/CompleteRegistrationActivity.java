/*
 * Shows a loading screen that fetches the signed-in user, stores it as the current user and then
 * routes onward. It opens a login-detail fragment if registration is incomplete, a phone fragment
 * if the profile must be updated, and otherwise MainActivity as a fresh task. Routing goes through
 * a PausableHandler message, so a fetch that finishes while the activity is paused is queued and
 * replayed on resume rather than committing fragments in the background. On failure it shows an
 * error view, and clicking that view retries the fetch.
 */
package id.paprika.paprika.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.MainActivity;
import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.PausableHandler;
import id.paprika.paprika.view.ErrorView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class CompleteRegistrationActivity extends BaseActivity {

    @BindView(R.id.progress_view)
    protected ProgressBar progressView;

    @BindView(R.id.error_view)
    protected ErrorView errorView;

    /**
     * The handler is a static nested class that holds the activity only through an explicit field,
     * which onDestroy clears, so late messages are dropped rather than reaching a destroyed
     * activity.
     */
    private RegistrationHandler handler = new RegistrationHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);

        ButterKnife.bind(this);

        setupToolbar();
        showLogoutToolbar(getString(R.string.track_property_logout_complete_registration));
        setToolbarTitle(getString(R.string.complete_registration));

        if (getCurrentUser() == null) {
            finish();
        }

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUser();
            }
        });
        loadUser();
    }

    @Override
    public void initLayout() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // The activity is attached before flushing so that queued navigation messages find a
        // target; flushQueue also unpauses the handler.
        handler.setActivity(this);
        handler.flushQueue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, every message is queued, because shouldQueue always
        // returns true.
        handler.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.setActivity((CompleteRegistrationActivity) null);
    }

    /**
     * Each call shows progress and hides the error view, so a retry from the error view restarts
     * the same flow from the start.
     */
    private void loadUser() {
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        PaprikaApi.getRepository(UserRepository.class).getMe().enqueue(new PaprikaSimpleCallback<User>() {
            @Override
            public void onSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User body) {
                progressView.setVisibility(View.GONE);
                User.setCurrentUser(body, new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        // Message 0 is the only what value processMessage handles; sending it only
                        // after the user is stored means navigateNext reads the fresh current
                        // user.
                        handler.sendEmptyMessage(0);
                    }
                });
            }

            @Override
            public void onNoContent(Call<Result<User>> call, Response<Result<User>> response) {

            }

            @Override
            public void onFailure(Call<Result<User>> call, ApiError error) {
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setMessage(getErrorMessage(error));
                errorView.setErrorType(1);
            }

            @Override
            public void onFailed(Call<Result<User>> call, Throwable t) {
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setMessage(getErrorMessage(t));
                // An IOException sets error type 0; other throwables, like the API errors handled
                // above, set type 1.
                if (t instanceof IOException) {
                    errorView.setErrorType(0);
                } else {
                    errorView.setErrorType(1);
                }
            }
        });
    }

    private void navigateNext() {
        // The checks run in order, so an incomplete registration is handled before a required
        // profile update even when both hold.
        if (!getCurrentUser().isRegistrationCompleted()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new CompleteRegistrationLoginDetailFragment());
            fragmentTransaction.commit();
        } else if (getCurrentUser().isProfileMustUpdate()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, new CompleteRegistrationPhoneFragment());
            fragmentTransaction.commit();
        } else {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity becomes
            // its root and back does not return to this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    private static class RegistrationHandler extends PausableHandler {
        CompleteRegistrationActivity activity;

        public void setActivity(CompleteRegistrationActivity activity) {
            this.activity = activity;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.navigateNext();
                        break;
                }
            }
        }
    }
}
