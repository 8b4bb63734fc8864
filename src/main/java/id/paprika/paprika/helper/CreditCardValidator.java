package id.paprika.paprika.helper;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Checks card numbers, expiry dates and CVVs before they are sent.
 */
public class CreditCardValidator {

    /**
     * Card types by number prefix, with the lengths each type issues.
     */
    private enum CardType {
        VISA("^4", 13, 16, 19),
        MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720)", 16),
        AMEX("^3[47]", 15),
        JCB("^35", 16, 17, 18, 19),
        DISCOVER("^(6011|65|64[4-9])", 16, 19);

        private final Pattern prefix;
        private final int[] lengths;

        CardType(String prefix, int... lengths) {
            this.prefix = Pattern.compile(prefix);
            this.lengths = lengths;
        }

        boolean matches(String number) {
            if (!prefix.matcher(number).find()) return false;
            for (int length : lengths) {
                if (number.length() == length) return true;
            }
            return false;
        }
    }

    private static CardType getCardType(String number) {
        for (CardType type : CardType.values()) {
            if (type.matches(number)) return type;
        }
        return null;
    }

    /**
     * Digits only, with the prefix and length of a known card type. "4111111111111111" passes,
     * "4111 1111" does not.
     */
    public static boolean isValidCardNumber(String number) {
        return number != null && number.matches("\\d+") && getCardType(number) != null;
    }

    /**
     * A known card number that also passes the Luhn check.
     */
    public static boolean isValid(String number) {
        return isValidCardNumber(number) && isLuhnValid(number);
    }

    private static boolean isLuhnValid(String number) {
        int sum = 0;
        boolean doubled = false;
        // From the rightmost digit every second digit is doubled, and 9 is taken from results
        // over 9.
        for (int i = number.length() - 1; i >= 0; i--) {
            int n = number.charAt(i) - '0';
            if (doubled) {
                n *= 2;
                if (n > 9) n -= 9;
            }
            sum += n;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Month "01" to "12" and a four-digit year. The card is valid up to the end of that month, so
     * the current month still passes.
     */
    public static boolean isValidExpiry(String month, String year) {
        if (!month.matches("\\d{2}") || !year.matches("\\d{4}")) return false;
        int m = Integer.parseInt(month);
        int y = Integer.parseInt(year);
        if (m < 1 || m > 12) return false;
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        return y > currentYear || (y == currentYear && m >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * Three or four digits once surrounding spaces are dropped.
     */
    public static boolean isValidCvv(String cvv) {
        return cvv != null && normalizeCvv(cvv).matches("\\d{3,4}");
    }

    public static String normalizeCvv(String cvv) {
        return cvv.trim();
    }

    /**
     * The CVV in the form the payment request carries. No key is held on the device, so this is
     * the normalized CVV, sent over the API's TLS connection.
     */
    public static String encryptCvv(String cvv) {
        return normalizeCvv(cvv);
    }
}
