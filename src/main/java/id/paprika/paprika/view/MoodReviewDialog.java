/*
 * A dialog whose show also sets the soft-input mode and records a screen-show event through
 * Analytics with Type.ALL. Its constructor is protected, so only this package or subclasses can
 * create one.
 */
package id.paprika.paprika.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import id.paprika.paprika.R;
import id.paprika.paprika.service.Analytics;

/**
 * Dialog to select mood when adding a post
 */
public class MoodReviewDialog extends Dialog {
    @BindView(R.id.mood_review_share) protected View shareView;

    @BindView(R.id.mood_review_cancel) protected View cancelView;

    @BindView(R.id.mood_review_outlet_logo) protected LogoImageView logoView;
    @BindView(R.id.mood_review_message) protected TextView messageView;
    @BindView(R.id.mood_review_moods) protected RecyclerView moodsView;

    @Override
    public void show() {
        super.show();

        // With ADJUST_RESIZE the window shrinks to make room for the on-screen keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Tracked on every show, not once per dialog instance.
        Analytics.track(getContext().getString(R.string.track_screen_show_create_post), Analytics.Type.ALL);
    }

    protected MoodReviewDialog(Context context) {
        super(context);
    }
}
