package id.paprika.paprika.view;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.widget.TextView;

import id.paprika.paprika.helper.FontHelper;

/**
 * A TextView built in code with a text appearance style and a font weight (0 light, 1 regular,
 * 2 bold, as FontHelper reads it).
 */
public class StyledTextView extends TextView {

    public StyledTextView(Context context, int styleRes, int typeface) {
        super(context);
        TextViewCompat.setTextAppearance(this, styleRes);
        FontHelper.applyFont(context, this, typeface);
    }
}
