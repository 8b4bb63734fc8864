/*
 * Base fragment that passes progress, error, toolbar and keyboard helpers to its host, which must
 * be a BaseActivity because getBaseActivity casts to it. Most helpers check getActivity() or
 * isAdded() first, so calls made while the fragment is detached are dropped or return "". It
 * shares the activity's fontHelper, keeps its own one-shot analytics type and releases any
 * Unbinder a subclass sets in onDestroyView.
 */
package id.paprika.paprika.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import id.paprika.paprika.R;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Region;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.helper.AssetHolder;
import id.paprika.paprika.service.Analytics.Type;
import id.paprika.paprika.view.CustomDialog;

import retrofit2.Call;

public abstract class BaseFragment extends Fragment {

    public AssetHolder fontHelper;
    /**
     * Unbinder of the views bound in this fragment, released in onDestroyView
     */
    protected Unbinder unbinder;

    private Boolean pendingFlag;
    private Type analyticsType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the host activity's fontHelper; the cast in getBaseActivity fails if the host is
        // not a BaseActivity.
        fontHelper = getBaseActivity().fontHelper;

        // Starts as ALL; getAnalyticsType then switches it to GOOGLE_ANALYTICS after the first
        // read, as in BaseActivity.
        analyticsType = Type.ALL;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Null when the subclass never bound views; the views are unbound before the view
        // hierarchy is destroyed.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public String getRegion() {
        return Region.getCurrentRegion(getContext());
    }

    /**
     * Returns null while the fragment is detached, which the guarded helpers below check through
     * getActivity().
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void showMessage(String message) {
        if (getActivity() != null) {
            getBaseActivity().showMessage(message);
        }
    }

    public void showMessageRes(int resId) {
        // isAdded is required because getString needs an attached context; a detached fragment
        // drops the message.
        if (isAdded()) {
            showMessage(getString(resId));
        }
    }

    public void hideLoading() {
        if (getActivity() != null) {
            getBaseActivity().hideLoading();
        }
    }

    public void showErrorRes(int resId) {
        if (isAdded()) {
            showError(getString(resId));
        }
    }

    public void showError(String message) {
        if (getActivity() != null) {
            getBaseActivity().showError(message);
        }
    }

    public User getCurrentUser() {
        return User.getCurrentUser();
    }

    public void showApiError(ApiError e) {
        if (getActivity() != null) {
            getBaseActivity().showApiError(e);
        }
    }

    public void showApiError(ApiError e, CustomDialog.DialogAction dialogAction) {
        if (getActivity() != null) {
            getBaseActivity().showApiError(e, dialogAction);
        }
    }

    public void showThrowableError(Throwable e) {
        if (getActivity() != null) {
            getBaseActivity().showThrowableError(e);
        }
    }

    public String getErrorMessage(ApiError e) {
        // Returns an empty string when detached instead of an error message.
        return getActivity() != null ? getBaseActivity().getErrorMessage(e) : "";
    }

    public String getErrorMessage(Throwable e) {
        return getActivity() != null ? getBaseActivity().getErrorMessage(e) : "";
    }

    /**
     * After the activity installs its toolbar, this sets the default toolbar layout just as
     * BaseActivity.showDefaultToolbar does.
     */
    public void setupToolbar() {
        getBaseActivity().setupToolbar();
        if (getBaseActivity().getSupportActionBar() != null) {
            View view = getBaseActivity().getLayoutInflater().inflate(R.layout.toolbar, null);
            Toolbar.LayoutParams layoutParams
                = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            getBaseActivity().getSupportActionBar().setCustomView(view, layoutParams);
            getBaseActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
            getBaseActivity().getSupportActionBar().show();
        }
    }

    public void setToolbarTitle(String title) {
        // Uses the toolbar item color; getContext() must be non-null, so this needs an attached
        // fragment.
        setToolbarTitle(title, ContextCompat.getColor(getContext(), R.color.paprika_toolbar_item_color));
    }

    public void setToolbarTitle(String title, int color) {
        Toolbar toolbar = getBaseActivity().getToolbar();
        if (toolbar != null) {
            toolbar.findViewById(R.id.paprika_toolbar_title_icon).setVisibility(View.GONE);
            toolbar.findViewById(R.id.paprika_toolbar_title).setVisibility(View.VISIBLE);
            ((TextView) toolbar.findViewById(R.id.paprika_toolbar_title)).setText(title);
            ((TextView) toolbar.findViewById(R.id.paprika_toolbar_title)).setTextColor(color);
        }

    }

    public void goBack() {
        // Unlike most helpers this has no detachment check, so it needs an attached activity.
        getActivity().onBackPressed();
    }

    /**
     * Empty hooks that subclasses may override; nothing in this class calls them.
     */
    public void onInit() {

    }

    public void updateView() {

    }

    public void cancelCall(Call<?> call) {
        // Cancel call if already executed
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }

    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    public void showKeyboard(EditText view) {
        getBaseActivity().showKeyboard(view);
    }

    public void setPendingFlag(Boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses, through the host activity.
        hideKeyboard();
    }

    public Type getAnalyticsType() {
        Type type = analyticsType;
        // The current type applies once, then falls back to Google Analytics
        setAnalyticsType(Type.GOOGLE_ANALYTICS);
        return type;
    }

    public void setAnalyticsType(Type analyticsType) {
        this.analyticsType = analyticsType;
    }
}
