// Stand-in for input-mask's CaretString: a text with the caret position in it.
package com.redmadrobot.inputmask.model;

public class CaretString {
    private final String string;
    private final int caretPosition;

    public CaretString(String string, int caretPosition) {
        this.string = string;
        this.caretPosition = caretPosition;
    }

    /** The text. */
    public String getString() {
        return string;
    }

    /** The caret position. */
    public int getCaretPosition() {
        return caretPosition;
    }
}
