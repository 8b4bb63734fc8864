// Stand-in for input-mask's Mask engine. A format such as
// "[0000] [0000]" holds slots in brackets (0 a digit, 9 an optional digit, A a letter, a an
// optional letter, _ a letter or digit, - an optional one) and fixed characters outside them.
// Applying it keeps the typed characters that fit the slots, puts the fixed characters between
// them and moves the caret along.
package com.redmadrobot.inputmask.helper;

import com.redmadrobot.inputmask.model.CaretString;

import java.util.ArrayList;
import java.util.List;

public class Mask {
    // One entry per format position: a slot letter, or a fixed character.
    private final List<char[]> states = new ArrayList<>();

    Mask(String format) {
        boolean inSlot = false;
        for (char ch : format.toCharArray()) {
            if (ch == '[' || ch == ']') {
                inSlot = ch == '[';
            } else {
                states.add(new char[]{ch, inSlot ? 's' : 'f'});
            }
        }
    }

    public static class Factory {
        /** The mask for a format. */
        public static Mask getOrCreate(String format) {
            return new Mask(format);
        }
    }

    /** Applies the mask to the text. */
    public Result apply(CaretString text, boolean autocomplete) {
        String input = text.getString();
        StringBuilder formatted = new StringBuilder();
        StringBuilder value = new StringBuilder();
        int caret = -1;
        int i = 0;
        boolean complete = true;
        boolean ended = false;
        for (char[] state : states) {
            boolean optional = state[0] == '9' || state[0] == 'a' || state[0] == '-';
            if (ended) {
                complete &= state[1] == 'f' || optional;
                continue;
            }
            if (state[1] == 'f') {
                if (i >= input.length() && !autocomplete) {
                    ended = true;
                    continue;
                }
                if (caret < 0 && i >= text.getCaretPosition()) {
                    caret = formatted.length() + 1;
                }
                formatted.append(state[0]);
                if (i < input.length() && input.charAt(i) == state[0]) {
                    i++;
                }
                continue;
            }
            while (i < input.length() && !fits(state[0], input.charAt(i))) {
                i++;
            }
            if (i >= input.length()) {
                complete &= optional;
                ended = true;
                continue;
            }
            if (caret < 0 && i >= text.getCaretPosition()) {
                caret = formatted.length();
            }
            formatted.append(input.charAt(i));
            value.append(input.charAt(i));
            i++;
        }
        return new Result(new CaretString(formatted.toString(), caret < 0 ? formatted.length() : caret),
                value.toString(), complete);
    }

    private static boolean fits(char slot, char ch) {
        switch (slot) {
            case '0':
            case '9':
                return Character.isDigit(ch);
            case 'A':
            case 'a':
                return Character.isLetter(ch);
            default:
                return Character.isLetterOrDigit(ch);
        }
    }

    public static class Result {
        private final CaretString formattedText;
        private final String extractedValue;
        private final boolean complete;

        Result(CaretString formattedText, String extractedValue, boolean complete) {
            this.formattedText = formattedText;
            this.extractedValue = extractedValue;
            this.complete = complete;
        }

        /** The formatted text with its caret. */
        public CaretString getFormattedText() {
            return formattedText;
        }

        /** The characters typed into the slots. */
        public String getExtractedValue() {
            return extractedValue;
        }

        /** Whether every required slot is filled. */
        public boolean getComplete() {
            return complete;
        }
    }
}
