package unnamed

import android.content.Context
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * One call of the API: builds its OkHttp request and turns the response into an ApiResponse.
 */
abstract class ApiRequest<T> {

    // The call in flight, set by WsManager.executeAsync before it is enqueued.
    var call: Call? = null

    open val isCacheable: Boolean = false

    open fun getCached(context: Context): Any? = null

    abstract fun getTag(): String

    abstract fun buildRequest(context: Context, baseUrl: String): Request

    abstract fun parseResponse(context: Context, response: Response?): ApiResponse<T>

    open fun configureClient(okHttpClient: OkHttpClient): OkHttpClient = okHttpClient
}
