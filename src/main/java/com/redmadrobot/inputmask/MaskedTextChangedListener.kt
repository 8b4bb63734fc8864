/*
 * Masks an EditText's text on every edit and reports the extracted value and whether the mask is
 * complete. onTextChanged stores the masked text and caret in two fields, and afterTextChanged,
 * which the platform calls next, writes them into the editable. The wrapped TextWatcher gets only
 * the before and after callbacks.
 */
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.redmadrobot.inputmask.helper.Mask
import com.redmadrobot.inputmask.model.CaretString
import java.lang.ref.WeakReference

class MaskedTextChangedListener(format: String,
          private val autoComplete: Boolean, field: EditText,
          private var listener: TextWatcher?,
          private var valueListener: ValueListener?) : TextWatcher, View.OnFocusChangeListener {
    private val fieldRef: WeakReference<EditText> = WeakReference(field)
    private var selectionIndex: Int = 0
    private var formattedText: String = ""
    private val mask: Mask = Mask.Factory.getOrCreate(format)

    interface ValueListener {
        fun onTextChanged(completed: Boolean, value: String)
    }

    override fun afterTextChanged(editable: Editable?) {
        // Replacing the text fires the watchers again, so this one is detached during the rewrite;
        // otherwise it would re-enter itself.
        fieldRef.get()?.removeTextChangedListener(this)
        editable?.replace(0, editable.length, formattedText)
        fieldRef.get()?.setSelection(selectionIndex)
        fieldRef.get()?.addTextChangedListener(this)

        listener?.afterTextChanged(editable)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        val isBeforeUsed = before > 0

        // A deletion or replacement has before > 0. Typing one character at 3 (start 3, count 1)
        // gives caret 4 with autocompletion. Deleting one at 3 gives caret 3 without
        // autocompletion, and the selection stays at start.
        val modified = mask.apply(CaretString(text.toString(), start + if (isBeforeUsed) 0 else count), autoComplete && !isBeforeUsed)
        formattedText = modified.formattedText.string
        selectionIndex = if (!isBeforeUsed) modified.formattedText.caretPosition else start
        valueListener?.onTextChanged(modified.complete, modified.extractedValue)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (autoComplete && hasFocus) {
            val s = fieldRef.get()?.text!!
            val string = if (s.isEmpty()) "" else fieldRef.get()?.text.toString()
            val modified = mask.apply(CaretString(string, string.length), autoComplete)

            fieldRef.get()?.setText(modified.formattedText.string)
            fieldRef.get()?.setSelection(modified.formattedText.caretPosition)

            valueListener?.onTextChanged(modified.complete, modified.extractedValue)
        }
    }

}
