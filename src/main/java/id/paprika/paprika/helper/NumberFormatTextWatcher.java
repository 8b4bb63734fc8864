/*
 * Reformats an EditText's number on every edit with German separators: a dot for thousands and a
 * comma for decimals. onTextChanged records whether the text holds a comma. afterTextChanged then
 * strips the dots, parses the value, writes it back through the integer format or the two-place
 * decimal format, and shifts the cursor by the change in length.
 */
package id.paprika.paprika.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Formats the number in an EditText while typing, using German separators.
 */
public class NumberFormatTextWatcher implements TextWatcher {
    private DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
    private DecimalFormat decimalFormat = new DecimalFormat("#,###.##", symbols);
    private DecimalFormat integerFormat;
    private EditText editText;
    private boolean hasDecimal;

    public NumberFormatTextWatcher(EditText editText) {
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        integerFormat = new DecimalFormat("#,###", symbols);
        this.editText = editText;
        this.hasDecimal = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is detached while the text is rewritten because setText would otherwise
        // re-enter this method; it is reattached after both success and parse failure, and
        // unparseable text such as an empty field is left unchanged.
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            String v = s.toString().replace(String.valueOf(decimalFormat
                    .getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = decimalFormat.parse(v);
            int cp = editText.getSelectionStart();
            if (hasDecimal) {
                // fd counts the digits after the comma: "1234,5" gives 6-4-1=1 and shows
                // "1.234,5"; "12," gives 0 and keeps the trailing comma because the separator is
                // always shown; "1,239" is capped at 2 digits and rounded.
                int fd = v.length() - v.indexOf(decimalFormat
                        .getDecimalFormatSymbols().getDecimalSeparator()) - 1;
                decimalFormat.setMinimumFractionDigits(Math.min(fd, 2));
                editText.setText(decimalFormat.format(n));
            } else {
                editText.setText(integerFormat.format(n));
            }
            endlen = editText.getText().length();
            // The cursor moves by the number of characters the reformat added or removed: typing
            // "1234" with the cursor at 4 yields "1.234", so the cursor lands at 5.
            int sel = (cp + (endlen - inilen));
            if (sel > 0 && sel <= editText.getText().length()) {
                editText.setSelection(sel);
            } else if (sel <= 0) {
                editText.setSelection(0);
            } else {
                editText.setSelection(editText.getText().length() - 1);
            }
        } catch (NumberFormatException nfe) {
        } catch (ParseException e) {
        }

        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(String.valueOf(
                decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()))) {
            hasDecimal = true;
        } else {
            hasDecimal = false;
        }
    }
}
