package unnamed

import android.text.InputType
import android.widget.EditText

/**
 * The field still takes focus and clicks, but focusing it no longer opens the soft keyboard.
 */
fun disableSoftKeyboard(editText: EditText) {
    editText.showSoftInputOnFocus = false
}

fun disableSuggestions(editText: EditText) {
    editText.inputType = editText.inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
}

fun enableSuggestions(editText: EditText) {
    editText.inputType = editText.inputType and InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS.inv()
}

/**
 * For fields filled by a picker: a tap goes straight to the click listener, with no cursor or
 * keyboard.
 */
fun EditText.styleReadOnly() {
    isFocusable = false
    isFocusableInTouchMode = false
    isCursorVisible = false
}

fun EditText.styleEditable() {
    isFocusable = true
    isFocusableInTouchMode = true
    isCursorVisible = true
}
