/*
 * A line of page dots: setIndicators rebuilds it from scratch, using one drawable for the dot at
 * the given position and another for the rest. The drawables default to two built-in resources and
 * can be swapped with the setters, which take effect only on the next setIndicators call.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import id.paprika.paprika.R;
import id.paprika.paprika.helper.DisplayUtils;

public class SlideIndicator extends LinearLayout {
  public SlideIndicator(Context context) {
    super(context);

    initIndicators();
  }

  public SlideIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    initIndicators();
  }

  public void initIndicators() {
    activeIndicatorRes = R.drawable.slide_indicator_active;
    inactiveIndicatorRes = R.drawable.slide_indicator_inactive;
  }

  public void setIndicators(int indicatorCount, int position) {
    removeAllViews();
    // setPadding takes pixels, so the 12 here is 12 px at any density.
    setPadding(0, 0, 0, 12);

    // With a count of 0 or 1 the line is left empty, so a single page shows no dot, and a position
    // outside 0..count-1 leaves every dot inactive. With count 3 and position 1 the dots are
    // inactive, active, inactive.
    if (indicatorCount > 1) {
      for (int i = 0; i < indicatorCount; i++) {
        LinearLayout imageView = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = (int) DisplayUtils.dpToPixels(4, getContext());
        params.rightMargin = (int) DisplayUtils.dpToPixels(4, getContext());
        if (i == position) {
          imageView.setBackgroundResource(activeIndicatorRes);
        } else {
          imageView.setBackgroundResource(inactiveIndicatorRes);
        }
        imageView.setLayoutParams(params);
        addView(imageView);
      }
    }
  }

  public int getActiveIndicator() {
    return activeIndicatorRes;
  }

  public void setActiveIndicator(int resId) {
    activeIndicatorRes = resId;
  }

  public int getInactiveIndicator() {
    return inactiveIndicatorRes;
  }

  public void setInactiveIndicator(int resId) {
    inactiveIndicatorRes = resId;
  }

  private int activeIndicatorRes;
  private int inactiveIndicatorRes;
}
