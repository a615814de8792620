package unnamed

/**
 * The outcome of an ApiRequest: its data, whether it succeeded, the message to show and the HTTP
 * status (null when no response came).
 */
class ApiResponse<T>(
        var data: T? = null,
        var success: Boolean = false,
        var message: String? = null) {

    var httpCode: Int? = null

    var fromCache = false
}
