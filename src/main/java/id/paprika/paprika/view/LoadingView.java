/*
 * A frame that overlays a list area with one of three panels, loading, error or empty, or hides
 * itself when content is shown. The state field records the last mode and setState switches panel
 * visibility to match; showError and showEmpty fill their panel before switching. Each panel
 * swallows clicks by default.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import id.paprika.paprika.R;

/**
 * View to show loading / error / other state of a list
 */
public class LoadingView extends FrameLayout {
    /**
     * Only these values have meaning to setState; any other value hides the view just like
     * STATE_CONTENT.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_CONTENT = 2;
    public static final int STATE_EMPTY = 3;

    @BindView(R.id.loading_view)
    View loadingView;

    @BindView(R.id.error_view)
    ErrorView errorView;

    @BindView(R.id.empty_view)
    EmptyView emptyView;

    private int state;

    public LoadingView(Context context) {
        super(context);
        // Views built in code get full width and wrapped height here; the attribute constructor
        // leaves layout params to its caller.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with a null root and then adding the view makes it the single child of this
        // frame.
        View view = inflate(getContext(), R.layout.loading_view, null);
        ButterKnife.bind(this, view);
        addView(view);

        // Every new instance starts in the loading state.
        setState(STATE_LOADING);

        // Disable click to prevent pressing the shades
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing
            }
        });

        // setErrorClickListener later replaces this no-op listener.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing
            }
        });

        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing
            }
        });
    }

    public int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;

        if (state == STATE_LOADING) {
            // Only the loading state resets alpha to fully opaque; error and empty keep whatever
            // alpha the view had.
            setAlpha(1f);
            setVisibility(VISIBLE);

            loadingView.setVisibility(VISIBLE);
            errorView.setVisibility(GONE);
            emptyView.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            setVisibility(VISIBLE);

            errorView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            emptyView.setVisibility(GONE);
        } else if (state == STATE_EMPTY) {
            setVisibility(VISIBLE);

            emptyView.setVisibility(VISIBLE);
            errorView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
        } else {
            // Content hides the whole frame and leaves child panel visibility as it was, which is
            // why each visible state sets all three panels.
            setVisibility(GONE);
        }
    }

    public void reset() {
        setState(STATE_LOADING);
    }

    /**
     * True for a fresh view and after reset, until another state is shown.
     */
    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    public void showError(String message, int errorType) {
        errorView.setErrorType(errorType);
        errorView.setMessage(message);
        setState(STATE_ERROR);
    }

    public void setErrorClickListener(OnClickListener errorClickListener) {
        errorView.setOnClickListener(errorClickListener);
    }

    public void showEmpty(String header, String message, int iconResId) {
        emptyView.setHeader(header);
        emptyView.setMessage(message);
        emptyView.setIcon(iconResId);
        setState(STATE_EMPTY);
    }

    public void showContent() {
        setState(STATE_CONTENT);
    }
}
