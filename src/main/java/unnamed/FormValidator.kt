/*
 * Keeps one validator per registered object and checks either one object or all of them. EditText
 * objects are reduced to their text first, and every check reports its result to the rule's
 * callback.
 */
package unnamed

import android.widget.EditText

class FormValidator {

    /**
     * Keys match by equals/hashCode, so adding the same object again replaces its rule.
     */
    private val rules = HashMap<Any, Validator>()

    private fun validateValue(value: Any, rule: Validator?): Boolean {

        val itemValue: Any = when(value) {
            is EditText -> value.text.toString()
            else -> value
        }

        if (rule == null)
            throw IllegalArgumentException("Validation rule cannot be null!")
        val valid = rule.validate(itemValue)

        rule.getCallback()?.invoke(itemValue, valid)

        return valid
    }

    fun isValid(value: Any): Boolean {
        // An object never passed to addRule has no entry, so this throws IllegalArgumentException.
        return validateValue(value, rules[value])
    }

    fun addRule(value: Any, validationRule: Validator) {
        rules[value] = validationRule
    }

    fun validateAll(): Boolean {
        var invalidItems = 0
        // Every entry is checked even after a failure, so all callbacks fire. HashMap gives no
        // fixed order.
        for (entry in rules.entries.iterator()) {
            if (!validateValue(entry.key, entry.value))
                invalidItems++
        }
        return invalidItems == 0
    }
}
