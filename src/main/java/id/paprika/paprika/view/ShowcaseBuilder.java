/*
 * Builds and shows a dimmed overlay on the activity's decor view, with a SpotlightView around a
 * focus and a TextView instruction placed above or below it. Builder writes straight into a single
 * ShowcaseBuilder instance, and build returns it. show checks the "Showcase" SharedPreferences by
 * id, marks the id as shown, computes a FocusGeometry, builds the overlay and attaches a touch
 * listener that ends in close. The overlay carries its ShowcaseBuilder as its tag, so the static
 * isShowing and dismiss can find the showcase on an activity. close removes the overlay, calls the
 * complete listener only on a spotlight tap, and then calls the showcase listener.
 */
package id.paprika.paprika.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.paprika.paprika.helper.DisplayUtils;

import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

/**
 * One-step tutorial over an activity: the screen is dimmed except for a spotlight on the target,
 * with an instruction beside it. Tapping the spotlight completes the showcase; with dismiss on
 * touch, a tap anywhere else closes it without action. A showcase with an id appears only once,
 * and later shows report it as skipped.
 */
public class ShowcaseBuilder {
    /**
     * ARGB black at alpha 0xCC, which is 204 of 255 or about 80% opaque.
     */
    private static final int DEFAULT_FILL_COLOR = 0xCC000000;

    private final Activity activity;
    private View target;
    /**
     * Holds x, y, width and height in window pixels; when set, it replaces the focus taken from
     * the target.
     */
    private int[] focusRect;
    private FocusShape focusShape = FocusShape.CIRCLE;
    private CharSequence instruction;
    private OnViewInflateListener inflateListener;
    private String id;
    private int fillColor = DEFAULT_FILL_COLOR;
    private boolean animated = true;
    private boolean dismissOnTouch;
    private int roundRectRadius;
    private OnCompleteListener completeListener;
    private ShowcaseListener showcaseListener;
    /**
     * Non-null only while the overlay is attached; close clears it, which turns a later dismiss
     * into a no-op.
     */
    private FrameLayout overlay;
    /**
     * Computed in show and read by the touch test in isInFocus.
     */
    private FocusGeometry focus;

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface ShowcaseListener {
        /**
         * isNotActioned is false when the spotlight itself was tapped.
         */
        void onDismissed(String id, boolean isNotActioned);

        void onSkipped(String id);
    }

    private ShowcaseBuilder(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences getPreferences() {
        // One private file serves all showcases; each id is a boolean key set to true once shown.
        return activity.getSharedPreferences("Showcase", Activity.MODE_PRIVATE);
    }

    // region Instance

    public ShowcaseBuilder setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
        return this;
    }

    /**
     * The id under which the showcase is remembered as shown.
     */
    public ShowcaseBuilder setTitle(String id) {
        this.id = id;
        return this;
    }

    public ShowcaseBuilder enableAutoDismiss() {
        dismissOnTouch = true;
        return this;
    }

    public boolean isShownBefore() {
        // Without an id this is always false, so an unnamed showcase shows on every call and is
        // never reported as skipped.
        return id != null && getPreferences().getBoolean(id, false);
    }

    public boolean wasShown() {
        // wasShown, isShown and isShowing all return the stored flag, like isShownBefore, not
        // whether an overlay is on screen; the static isShowing(Activity) checks the screen.
        return isShownBefore();
    }

    public boolean isShown() {
        return isShownBefore();
    }

    public boolean isShowing() {
        return isShownBefore();
    }

    public ShowcaseBuilder show() {
        if (isShownBefore()) {
            if (showcaseListener != null) {
                showcaseListener.onSkipped(id);
            }
            return this;
        }
        if (id != null) {
            // The id is marked before anything is drawn, so the showcase counts as shown even if
            // the user never taps it or the activity closes.
            getPreferences().edit().putBoolean(id, true).apply();
        }
        // The overlay covers the whole window, so no status bar offset applies.
        focus = new FocusGeometry(activity, focusShape, target, 1.2, true);
        if (focusRect != null) {
            focus.setRoundedRect(focusRect[0], focusRect[1], focusRect[2], focusRect[3]);
        }
        SpotlightView spotlight = new SpotlightView(activity);
        spotlight.setFocus(fillColor, focus);
        spotlight.setAnimated(animated);
        // Only a positive radius is passed on; 0, the field's default, leaves the corner radius
        // unset here.
        if (roundRectRadius > 0) {
            spotlight.setCornerRadius(roundRectRadius);
        }

        overlay = new FrameLayout(activity);
        // The tag lets findShowing recognise this overlay among the decor view's children.
        overlay.setTag(this);
        overlay.addView(spotlight, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView instructionView = new TextView(activity);
        instructionView.setText(instruction);
        instructionView.setTextColor(Color.WHITE);
        instructionView.setGravity(Gravity.CENTER);
        int margin = (int) DisplayUtils.dpToPx(24, activity);
        instructionView.setPadding(margin, 0, margin, 0);
        // The instruction goes below a focus in the upper half of the screen and above one in
        // the lower half.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example with a screen 2000 px tall, a circle of radius 100 and a 72 px margin (24 dp at
        // density 3): a centre y of 400 is in the upper half, so topMargin = 400 + 100 + 72 = 572.
        // A centre y of 1600 gives bottom gravity and bottomMargin = 2000 - 1600 + 100 + 72 = 572.
        int focusHalfHeight = focus.getShape() == FocusShape.CIRCLE ? focus.getRadius() : focus.getFocusHeight() / 2;
        if (focus.getCenterY() < focus.getScreenHeight() / 2) {
            params.topMargin = focus.getCenterY() + focusHalfHeight + margin;
        } else {
            params.gravity = Gravity.BOTTOM;
            params.bottomMargin = focus.getScreenHeight() - focus.getCenterY() + focusHalfHeight + margin;
        }
        overlay.addView(instructionView, params);

        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift acts, so a press that ends inside the spotlight counts as a
                // tap there wherever it started.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isInFocus(event.getX(), event.getY())) {
                        // Passing false means actioned, so the complete listener runs.
                        close(false);
                    } else if (dismissOnTouch) {
                        close(true);
                    }
                }
                // Touches never reach the screen below.
                return true;
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (inflateListener != null) {
            // Receives the instruction TextView after the overlay is attached to the window.
            inflateListener.onViewInflated(instructionView);
        }
        return this;
    }

    private boolean isInFocus(float x, float y) {
        // An invisible focus never counts as a hit, so taps then close the showcase only when
        // dismiss on touch is set.
        if (!focus.isVisible()) {
            return false;
        }
        float dx = x - focus.getCenterX();
        float dy = y - focus.getCenterY();
        if (focus.getShape() == FocusShape.CIRCLE) {
            // Compares the straight-line distance with the radius, edge included: dx 60 and dy 80
            // give 100, which is inside a circle of radius 100.
            return Math.hypot(dx, dy) <= focus.getRadius();
        }
        // For other shapes the tap must lie within half the focus width and half the focus height
        // of the centre.
        return Math.abs(dx) <= focus.getFocusWidth() / 2 && Math.abs(dy) <= focus.getFocusHeight() / 2;
    }

    /**
     * Closes without action.
     */
    public void dismiss() {
        if (overlay != null) {
            close(true);
        }
    }

    private void close(boolean notActioned) {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        // The complete listener runs before onDismissed, and only for a spotlight tap.
        if (!notActioned && completeListener != null) {
            completeListener.onComplete();
        }
        if (showcaseListener != null) {
            showcaseListener.onDismissed(id, notActioned);
        }
    }

    // endregion

    // region Static

    private static ShowcaseBuilder findShowing(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Scans from the last child, the one drawn on top, so the newest showcase is found first.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i).getTag() instanceof ShowcaseBuilder) {
                return (ShowcaseBuilder) decor.getChildAt(i).getTag();
            }
        }
        return null;
    }

    /**
     * Whether a showcase is on screen in the activity now.
     */
    public static boolean isShowing(Activity activity) {
        return findShowing(activity) != null;
    }

    public static void dismiss(Activity activity) {
        ShowcaseBuilder showcase = findShowing(activity);
        if (showcase != null) {
            // Only the topmost showcase is closed; any others stay.
            showcase.dismiss();
        }
    }

    // endregion

    public static class Builder {
        private final ShowcaseBuilder showcase;

        public Builder(Activity activity) {
            showcase = new ShowcaseBuilder(activity);
        }

        public Builder focusOn(View view) {
            showcase.target = view;
            return this;
        }

        public Builder setTarget(View view) {
            return focusOn(view);
        }

        /**
         * A rounded rectangle of the given size around the centre (x, y), in window pixels.
         */
        public Builder focusRect(int x, int y, int width, int height) {
            showcase.focusRect = new int[]{x, y, width, height};
            return this;
        }

        public Builder title(CharSequence instruction, OnViewInflateListener listener) {
            showcase.instruction = instruction;
            showcase.inflateListener = listener;
            return this;
        }

        public Builder setContent(CharSequence instruction, OnViewInflateListener listener) {
            return title(instruction, listener);
        }

        public Builder withInstruction(CharSequence instruction, OnViewInflateListener listener) {
            return title(instruction, listener);
        }

        public Builder focusShape(FocusShape shape) {
            showcase.focusShape = shape;
            return this;
        }

        public Builder setFocusShape(FocusShape shape) {
            return focusShape(shape);
        }

        public Builder roundRectRadius(int radius) {
            showcase.roundRectRadius = radius;
            return this;
        }

        /**
         * The default dimmed background and pulsing spotlight.
         */
        public Builder useDefaultStyle() {
            // Also resets the animation, so calling it after disableFocusAnimation turns the pulse
            // back on.
            showcase.fillColor = DEFAULT_FILL_COLOR;
            showcase.animated = true;
            return this;
        }

        public Builder withDefaults() {
            return useDefaultStyle();
        }

        public Builder disableFocusAnimation() {
            showcase.animated = false;
            return this;
        }

        public Builder dismissOnTouch() {
            showcase.dismissOnTouch = true;
            return this;
        }

        public Builder closeOnTouch() {
            return dismissOnTouch();
        }

        public Builder setDismissOnTouch() {
            return dismissOnTouch();
        }

        public Builder completeListener(OnCompleteListener listener) {
            showcase.completeListener = listener;
            return this;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            return completeListener(listener);
        }

        public Builder onComplete(OnCompleteListener listener) {
            return completeListener(listener);
        }

        public Builder dismissListener(ShowcaseListener listener) {
            showcase.showcaseListener = listener;
            return this;
        }

        /**
         * Shows the showcase only the first time for this id.
         */
        public Builder showOnce(String id) {
            // setTag, setDismissLabel and withTitle all set this same id.
            showcase.id = id;
            return this;
        }

        public Builder setTag(String id) {
            return showOnce(id);
        }

        public Builder setDismissLabel(String id) {
            return showOnce(id);
        }

        public Builder withTitle(String id) {
            return showOnce(id);
        }

        public ShowcaseBuilder build() {
            // Returns the instance itself, not a copy, and shows nothing; call show on it. Later
            // Builder calls still change it.
            return showcase;
        }
    }
}
