/*
 * A TextInputLayout that takes its typeface from FontHelper.loadTypeface when built and sends each
 * error message through FontHelper.createSpannable. The context is saved in initView because
 * setError needs it later to build that spannable.
 */
package id.paprika.paprika.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import id.paprika.paprika.helper.FontHelper;

public class PaprikaTextInputLayout extends TextInputLayout {

  private Context context;

  public PaprikaTextInputLayout(Context context) {
    super(context);
    initView(context);
  }

  public PaprikaTextInputLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public PaprikaTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;

    Typeface typeface = FontHelper.loadTypeface(context, 1);
    setTypeface(typeface);
  }

  @Override public void setError(CharSequence error) {
    // A null error is passed on unchanged, which clears the error; any other text is first
    // converted to a String.
    super.setError(error == null ? null : FontHelper.createSpannable(context, error.toString()));
  }

}
