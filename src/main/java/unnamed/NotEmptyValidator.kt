/*
 * Passes when the value's string form is non-empty, so whitespace-only text still passes.
 */
package unnamed

class NotEmptyValidator(private val callback: ((Any, Boolean) -> Unit)? = null) : Validator {

    override fun validate(value: Any): Boolean {
        return value.toString().isNotEmpty()
    }

    override fun getCallback(): ((Any, Boolean) -> Unit)? {
        return callback
    }
}
