/*
 * Contract for one check on any value, plus an optional callback that receives the value and its
 * result.
 */
package unnamed

interface Validator {
    fun validate(value: Any): Boolean
    fun getCallback(): ((Any, Boolean) -> Unit)?
}
