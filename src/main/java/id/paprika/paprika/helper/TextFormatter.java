/*
 * Static helpers for display text. They cover number and Rupiah formatting, phone conversion
 * between local and +62 forms, pipe-delimited code strings, and word-level trimming and casing.
 * Other builders wrap text in clickable, bold or colored spans. Each span helper copies its input
 * into a new SpannableString and returns it. ClickableSpans react to taps only once
 * enableLinkMovement, or an equivalent movement method, is set on the TextView.
 */
package id.paprika.paprika.helper;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;

public class TextFormatter {

    private static final NavigableMap<Long, String> SHORT_SUFFIXES = new TreeMap<>();

    static {
        SHORT_SUFFIXES.put(1000L, "k");
        SHORT_SUFFIXES.put(1000000L, "m");
        SHORT_SUFFIXES.put(1000000000L, "b");
        SHORT_SUFFIXES.put(1000000000000L, "t");
    }

    public static String formatDecimal(double value) {
        // Locale.GERMAN uses dots as thousands separators and a comma for decimals, so 1234567.5
        // becomes 1.234.567,5.
        return NumberFormat.getInstance(Locale.GERMAN).format(value);
    }

    /**
     * Strips dashes and spaces, then converts the prefix. A leading 0 becomes +62, a leading 6
     * gets a plus, and a leading 8 gets +62 in front. For example "0812-345" becomes "+62812345".
     * Numbers already starting with + pass through unchanged.
     */
    public static String normalizePhone(String phone) {
        phone = phone.replace("-", "").replace(" ", "");

        if (phone.startsWith("0")) {
            phone = "+62" + phone.substring(1);
        } else if (phone.startsWith("6")) {
            phone = "+" + phone;
        } else if (phone.startsWith("8")) {
            phone = "+62" + phone;
        }

        return phone;
    }

    /**
     * Drops the prefix after stripping dashes and spaces, so "+62 812" and "0812" both become
     * "812". The checks run in order 0, then 62, then +62, and only the first match applies.
     */
    public static String toLocalPhone(String phone) {
        phone = phone.replace("-", "").replace(" ", "");

        if (phone.startsWith("0")) {
            phone = phone.substring(1);
        } else if (phone.startsWith("62")) {
            phone = phone.substring(2);
        } else if (phone.startsWith("+62")) {
            phone = phone.substring(3);
        }

        return phone;
    }

    /**
     * Fields are joined with | exactly as given, without escaping; ("7", "ABC") gives "PP|7|ABC".
     */
    public static String buildPpCode(String userId, String referralCode) {
        return "PP|" + userId + "|" + referralCode;
    }

    public static String buildOfCode(String offerId) {
        return "OF|" + offerId;
    }

    public static String buildQrCode(String referralCode) {
        return "QR|" + referralCode;
    }

    /**
     * Negative values are formatted from their absolute value with a leading "- ", so -1500 gives
     * "- Rp 1.500" rather than "Rp -1.500".
     */
    public static String formatRupiah(double value) {
        if (value >= 0) {
            return "Rp " + TextFormatter.formatDecimal(value);
        } else {
            return "- Rp " + TextFormatter.formatDecimal(Math.abs(value));
        }
    }

    /**
     * Title-cases the first character after any space character and lower-cases the rest, keeping
     * the spaces; "hELLO wORLD" becomes "Hello World". Only Character.isSpaceChar separators start
     * a new word.
     */
    public static String capitalizeWords(String text) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (char c : text.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                first = true;
            } else if (first) {
                c = Character.toTitleCase(c);
                first = false;
            } else {
                c = Character.toLowerCase(c);
                first = false;
            }

            result.append(c);
        }

        return result.toString();
    }

    /**
     * Splits on single spaces, so repeated spaces yield empty words that count toward wordCount.
     * Text with no more words than requested is returned unchanged. Otherwise the first wordCount
     * words are rejoined with single spaces, so ("a b c", 2) gives "a b".
     */
    public static String firstWords(String text, int wordCount) {
        String[] words = text.split(" ");
        if (words.length <= wordCount) {
            return text;
        }

        String result = "";
        for (int i = 0; i < wordCount; i++) {
            result += words[i];
            if (i != wordCount - 1) {
                result += " ";
            }
        }

        return result;
    }

    /**
     * An empty string still counts as one word, because split returns it as a single element.
     */
    public static int countWords(String text) {
        return text.split(" ").length;
    }

    /**
     * The span covers the whole text. When isUnderlineText is false, updateDrawState is replaced
     * without calling super, so the text keeps its current paint color and has no underline. The
     * other branch keeps ClickableSpan's default link styling.
     */
    public static SpannableString makeClickableStyled(CharSequence text, final View.OnClickListener clickListener, boolean isUnderlineText) {
        SpannableString spannableString = new SpannableString(text);

        ClickableSpan clickableSpan;
        if (!isUnderlineText) {

            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clickListener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {                      // override updateDrawState
                    ds.setUnderlineText(false);       // set to false to remove underline
                }
            };

        } else {

            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clickListener.onClick(widget);
                }

            };

        }

        spannableString.setSpan(clickableSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    public static SpannableString makeClickable(CharSequence text, final View.OnClickListener clickListener) {
        return TextFormatter.makeClickableStyled(text, clickListener, false);
    }

    /**
     * Only the first occurrence of substring becomes clickable. If the substring is absent,
     * indexOf returns -1 and setSpan throws on the negative start.
     */
    public static SpannableString makeSubstringClickable(CharSequence text, String substring, final View.OnClickListener clickListener) {
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        clickListener.onClick(widget);
                    }
                },
                text.toString().indexOf(substring),
                text.toString().indexOf(substring) + substring.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannableString;
    }

    /**
     * Switches to LinkMovementMethod only when it is not already set and the label's
     * linksClickable flag is on.
     */
    public static void enableLinkMovement(TextView label) {
        MovementMethod movementMethod = label.getMovementMethod();

        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && label.getLinksClickable()) {
            label.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A null substring returns a plain copy. Otherwise the first occurrence is bolded, and an
     * absent substring behaves as in makeSubstringClickable.
     */
    public static SpannableString boldSubstring(CharSequence text, String substring) {
        SpannableString s = new SpannableString(text);

        if(substring != null) {
            s.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    text.toString().indexOf(substring),
                    text.toString().indexOf(substring) + substring.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        return s;
    }

    public static SpannableString colorize(CharSequence text, int color) {
        SpannableString s = new SpannableString(text);

        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    public static SpannableString colorSubstring(CharSequence text, String substring, int color) {
        SpannableString s = new SpannableString(text);

        if(substring != null) {
            s.setSpan(
                    new ForegroundColorSpan(color),
                    text.toString().indexOf(substring),
                    text.toString().indexOf(substring) + substring.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * From API 24 it uses the two-argument overload in legacy mode. A null input returns null.
     */
    public static Spanned fromHtml(String html) {
        if(html != null) {
            if (Build.VERSION.SDK_INT < 24) {
                return Html.fromHtml(html);
            } else {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            }
        }

        return null;
    }

}
