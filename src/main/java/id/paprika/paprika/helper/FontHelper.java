/*
 * Maps an integer weight code (0 light, 1 regular, 2 bold) to a font name from string resources
 * and applies it with the Calligraphy library. The font can be applied to a TextView, wrapped as a
 * span over a whole string, or loaded as a Typeface. Every path resolves the name through
 * getFontName.
 */
package id.paprika.paprika.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import id.paprika.paprika.R;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Helper class for fonts.
 */

public class FontHelper {

  /**
   * Font weights: 0 light, 1 regular, 2 bold.
   */
  private static String getFontName(Context context, int typeface) {
    String fontName;

    // Any unlisted code, such as 5 or -1, falls back to the regular font.
    switch (typeface) {
      case 2:
        fontName = context.getString(R.string.font_bold);
        break;

      case 0:
        fontName = context.getString(R.string.font_light);
        break;

      case 1:
        fontName = context.getString(R.string.font_regular);
        break;

      default:
        fontName = context.getString(R.string.font_regular);
    }

    return fontName;
  }

  public static void applyFont(Context context, TextView textView, int typeface) {
    CalligraphyUtils
        .applyFontToTextView(context, textView, getFontName(context, typeface));
  }

  public static Spannable createSpannable(Context context, String text) {
    // Uses weight 1, regular.
    return createSpannable(context, text, 1);
  }

  public static Spannable createSpannable(Context context, String text, int typeface) {
    CalligraphyTypefaceSpan span =
        new CalligraphyTypefaceSpan(loadTypeface(context, typeface));
    Spannable spannable = new SpannableString(text);
    // The span covers the whole text, from 0 to length. Because it is exclusive at both ends, text
    // inserted at either edge is not styled.
    spannable.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  public static Typeface loadTypeface(Context context, int typeface) {
    return TypefaceUtils.load(context.getAssets(), getFontName(context, typeface));
  }
}
