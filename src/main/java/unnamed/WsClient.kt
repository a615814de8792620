package unnamed

import android.content.Context
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Holds the OkHttp client and its response cache. The system property "unicabnl.api.url", when
 * set, replaces the given base URL (the stub server on this machine).
 */
class WsClient(context: Context, private val defaultBaseUrl: String) {

    val baseUrl: String
        get() = System.getProperty("unicabnl.api.url") ?: defaultBaseUrl

    val cache = Cache(File(context.cacheDir, "ws-cache"), 10L * 1024 * 1024)

    val client: OkHttpClient = OkHttpClient.Builder().build()

    /**
     * Runs the request on the calling thread; null when no response came.
     */
    fun <T> execute(context: Context, wsRequest: ApiRequest<T>): Response? {
        val call = wsRequest.configureClient(client).newCall(wsRequest.buildRequest(context, baseUrl))
        wsRequest.call = call
        return try {
            call.execute()
        } catch (e: IOException) {
            null
        }
    }
}
