// Stand-in for input-mask's CaretString: a text with the caret position in it.
package com.redmadrobot.inputmask.model;

public class CaretString {
    private final String string;
    private final int caretPosition;

    public CaretString(String string, int caretPosition) {
        this.string = string;
        this.caretPosition = caretPosition;
    }

    /** The text (getString). */
    public String a() {
        return string;
    }

    /** The caret position (getCaretPosition). */
    public int b() {
        return caretPosition;
    }
}
