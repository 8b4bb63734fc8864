/*
 * Extends the autocomplete text field with a clear icon at its right end and a completion
 * threshold that may be zero. Its own threshold field drives enoughToFilter. A touch listener runs
 * the active clear action when a touch is released over the icon.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import id.paprika.paprika.R;

public class CustomAutoCompleteTextView extends android.support.v7.widget.AppCompatAutoCompleteTextView {
    public interface OnClearListener {
        void onClear();
    }

    private int threshold;
    /**
     * The default clear action empties the text; activeClearAction is the one the touch listener
     * actually calls.
     */
    private OnClearListener clearAction = new OnClearListener() {
        @Override
        public void onClear() {
            CustomAutoCompleteTextView.this.setText("");
        }
    };
    private OnClearListener activeClearAction = clearAction;

    public CustomAutoCompleteTextView(Context context) {
        super(context);

        initClearButton();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initClearButton();
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initClearButton();
    }

    @Override
    public int getThreshold() {
        return threshold;
    }

    @Override
    public void setThreshold(int threshold) {
        // Negatives become 0 and 0 is kept, unlike the base class, which raises values below 1 to
        // 1; with threshold 0, enoughToFilter is true even for empty text.
        this.threshold = threshold < 0 ? 0 : threshold;
    }

    @Override
    public boolean enoughToFilter() {
        return getText().length() >= threshold;
    }

    private void initClearButton() {
        final Drawable icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(
                ContextCompat.getDrawable(getContext(), R.drawable.icon_text_clear)
        );
        // Index 2 of the compound drawables is this right-hand slot, which the touch check reads.
        setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        OnTouchListener touch = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                CustomAutoCompleteTextView textView = CustomAutoCompleteTextView.this;

                // Run the clear action when the release happens on the clear icon
                if (textView.getCompoundDrawables()[2] != null && motionEvent.getAction() == MotionEvent.ACTION_UP
                        && motionEvent.getX() > textView.getWidth() - textView.getPaddingRight() - icon.getIntrinsicWidth()) {
                    // E.g. width 600, right padding 24 and an icon 48 wide: a release at any x
                    // above 528 clears.
                    activeClearAction.onClear();
                }

                // Returning false lets the text field handle the touch as usual, so cursor
                // placement and focus still work.
                return false;
            }
        };
        setOnTouchListener(touch);
    }

    public void refilter() {
        // Runs filtering again on the current text with key code 0, so suggestions are recomputed
        // without the user typing.
        performFiltering(getText(), 0);
    }
}
