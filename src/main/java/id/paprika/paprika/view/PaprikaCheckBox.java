/*
 * A checkbox that, in each of its three constructors, sets its text size to 15 density-independent
 * pixels and hands itself to FontHelper.applyFont, so creating it in code or from a layout gives
 * the same styling.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.TypedValue;

import id.paprika.paprika.helper.FontHelper;

public class PaprikaCheckBox extends AppCompatCheckBox {
  public PaprikaCheckBox(Context context) {
    super(context);
    initView(context);
  }

  public PaprikaCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public PaprikaCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
    FontHelper.applyFont(context, this, 1);
  }
}
