/*
 * Passes only when the value is a CheckBox that is checked, and hands back the optional callback
 * it was built with.
 */
package unnamed

import android.widget.CheckBox

class CheckedValidationRule(private val callback: ((Any, Boolean) -> Unit)? = null) : Validator {

    override fun validate(value: Any): Boolean {
        // Any other type throws instead of returning false.
        if (value !is CheckBox) {
            throw IllegalArgumentException("Value for rule 'ValidationRuleChecked' must be an instance of Checkbox class")
        }
        return value.isChecked
    }

    override fun getCallback(): ((Any, Boolean) -> Unit)? {
        return callback
    }

}
