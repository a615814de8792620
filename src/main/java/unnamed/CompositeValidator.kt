/*
 * Runs several validators on one value in the order given and stops at the first that fails.
 */
package unnamed

class CompositeValidator(vararg ruleList: Validator) : Validator {

    private val rules = ruleList


    /**
     * Each rule's callback hears its own result, and rules after a failure are never called. With
     * no rules the result is true.
     */
    override fun validate(value: Any): Boolean {
        rules.forEach { rule ->
            if (!rule.validate(value)) {
                rule.getCallback()?.invoke(value, false)
                return false
            }
            rule.getCallback()?.invoke(value, true)
        }
        return true
    }

    override fun getCallback(): ((Any, Boolean) -> Unit)? {
        return null
    }
}
