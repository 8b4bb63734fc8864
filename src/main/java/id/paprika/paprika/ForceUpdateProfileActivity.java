/*
 * Fetches the signed-in user's profile from the server and, once it is stored as the current user,
 * decides the next screen. An unverified user gets a ForceUpdateProfileFragment added to the
 * fragment container, and a verified user is sent to MainActivity on a cleared task. The decision
 * is not made in the network callback but posted as message 0 to a ProfileHandler. The activity
 * attaches itself and calls flushQueue in onResume, calls pause in onPause and detaches in
 * onDestroy. On an error an error view replaces the spinner, and tapping it retries the whole
 * load.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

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

public class ForceUpdateProfileActivity extends BaseActivity {

    /**
     * Profile values held by the activity and reached only through the public accessors below.
     */
    private String name;
    private String email;
    private String countryCode;
    private String phone;

    @BindView(R.id.progress_view)
    protected ProgressBar progressView;

    @BindView(R.id.error_view)
    protected ErrorView errorView;

    /**
     * Created with the activity, but its activity reference is set only in onResume; until then
     * processMessage returns without acting.
     */
    private ProfileHandler handler = new ProfileHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar_fragment);
        ButterKnife.bind(this);

        setupToolbar();
        showLogoutToolbar(null);
        setToolbarTitle(getString(R.string.verification));

        // Tapping the error view restarts the same request from the beginning.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProfile();
            }
        });

        loadProfile();
    }

    private void loadProfile() {
        // Shows the spinner and hides any earlier error before each attempt, including retries.
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        UserRepository repository = PaprikaApi.getRepository(UserRepository.class);

        repository.getMe().enqueue(new PaprikaSimpleCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object object) {
                handleSuccess(call, response, result, (User) object);
            }

            public void handleSuccess(Call<Result<User>> call, Response<Result<User>> response, Result<User> result, User data) {
                progressView.setVisibility(View.GONE);
                User.setCurrentUser(data, new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        // Message 0 is sent only after the user is stored, so openNextStep reads
                        // the updated current user.
                        handler.sendEmptyMessage(0);
                    }
                });
            }

            @Override
            public void onNoContent(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                errorView.setMessage(getErrorMessage(apiError));
                // API errors always use error type 1; onFailed chooses between 0 and 1.
                errorView.setErrorType(1);
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                errorView.setMessage(getErrorMessage(throwable));

                // An IOException gets error type 0; any other throwable gets type 1.
                if (throwable instanceof IOException) {
                    errorView.setErrorType(0);
                } else {
                    errorView.setErrorType(1);
                }
            }
        });
    }

    private void openNextStep() {
        User user = getCurrentUser();

        // Unverified users stay here and complete the profile in the fragment; verified users go
        // straight to the main screen.
        if (!user.isVerified()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fragment_container, new ForceUpdateProfileFragment());
            ft.commit();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW_TASK removes this activity from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        // The activity is attached before flushing, so queued messages reach processMessage with a
        // non-null activity.
        handler.setActivity(this);
        handler.flushQueue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching makes processMessage ignore later messages, and the static handler stops
        // holding the destroyed activity.
        handler.setActivity(null);
    }

    @Override
    public void initLayout() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getBirthday() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * As a static nested class it reaches the activity only through the explicit field, never
     * through an implicit outer reference.
     */
    static class ProfileHandler extends PausableHandler {
        protected ForceUpdateProfileActivity activity;

        final void setActivity(ForceUpdateProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        protected boolean shouldQueue(Message msg) {
            // Returns true for every message, so none is exempt from queuing.
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            if (activity == null) {
                return;
            }

            // Only what == 0 is handled; any other message code is ignored.
            switch (msg.what) {
                case 0:
                    activity.openNextStep();
                    break;
            }
        }
    }
}
