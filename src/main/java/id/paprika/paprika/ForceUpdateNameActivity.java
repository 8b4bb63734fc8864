/*
 * Requires the user to enter a display name of at least three characters after trimming, and sends
 * it to the server. Tapping submit and pressing Done both go through submit, which checks the
 * length before showing a loading message and starting the request. On success the user is
 * identified to analytics and the reply's authorization token replaces the stored one. The
 * returned user then becomes the current user, and once it is stored a message dialog leads to the
 * main screen as a new task.
 */
package id.paprika.paprika;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.model.result.UserResult;
import id.paprika.paprika.api.repository.UserRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.CustomDialog;
import id.paprika.paprika.view.MessageDialog;

import retrofit2.Call;
import retrofit2.Response;

public class ForceUpdateNameActivity extends BaseActivity {

    @BindView(R.id.force_update_name)
    protected EditText nameView;

    @BindView(R.id.force_update_name_submit)
    protected Button submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update_name);

        ButterKnife.bind(this);

        // Keeps the submit button tappable while the keyboard is up; the matching removal is in
        // onDestroy.
        addCanTouchWhenShowKeyboardView(submitView);

        nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int imeActionId, KeyEvent keyEvent) {
                // Only Done submits; for other actions false is returned, so default handling
                // still applies.
                if (imeActionId == EditorInfo.IME_ACTION_DONE) {
                    submitView.performClick();
                }
                return false;
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        showKeyboard(nameView);
    }

    public void submit() {
        // Trimming first means surrounding spaces don't count; e.g. "  Al  " becomes "Al", length
        // 2, and is rejected.
        String name = nameView.getText().toString().trim();

        if (name.length() < 3) {
            showErrorRes(R.string.error_invalid_name_length);
            return;
        }

        showMessageRes(R.string.loading);

        UserRepository repository = PaprikaApi.getRepository(UserRepository.class);
        repository.forceUpdateName(name).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(Call call, Response response, Result result, Object object) {
                // Casts the result to UserResult because the token is read from it, not only the
                // user payload.
                handleSuccess(call, response, (UserResult) result, (User) object);
            }

            public void handleSuccess(Call<UserResult> call, Response<UserResult> response, UserResult result, User data) {
                hideLoading();
                Analytics.identifyUser(data.getId());
                // The token is replaced before the user is stored, so it is in place before the
                // main screen opens.
                User.resetToken(result.getAuthorizationToken());
                User.setCurrentUser(data, new User.OnSetUserCallback() {
                    @Override
                    public void onSuccess() {
                        MessageDialog dialog = MessageDialog.create(ForceUpdateNameActivity.this);
                        dialog.setMessage(getString(R.string.msg_update_name_success));
                        dialog.setAction(new CustomDialog.DialogAction() {
                            @Override
                            public void onAction() {
                                Intent intent = new Intent(ForceUpdateNameActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Together with NEW_TASK this clears the back stack, so Back
                                // cannot return to the name screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                });
            }

            @Override
            public void onNoContent(Call call, Response response) {
                // An empty reply only clears the loading message and leaves the user on this
                // screen.
                hideLoading();
            }

            @Override
            public void onFailure(Call call, ApiError apiError) {
                hideLoading();
                showApiError(apiError);
            }

            @Override
            public void onFailed(Call call, Throwable throwable) {
                hideLoading();
                showThrowableError(throwable);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen-view event is logged each time the activity comes
        // back to the foreground.
        hideSystemUi();
        initLayout();
    }

    @Override
    public void initLayout() {
        Analytics.logEventWithoutProperties(getString(R.string.track_screen_force_update_name), Analytics.Type.GOOGLE_ANALYTICS);
    }

    @Override
    protected void onDestroy() {
        removeCanTouchWhenShowKeyboardView(submitView);
        super.onDestroy();
    }
}
