package unnamed

/**
 * Valid when the whole text matches the pattern.
 */
class RegexValidator(pattern: String, private val callback: ((Any, Boolean) -> Unit)? = null) : Validator {

    private val regex = Regex(pattern)

    override fun validate(value: Any): Boolean = regex.matches(value.toString())

    override fun getCallback(): ((Any, Boolean) -> Unit)? = callback
}
