package unnamed

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback reduced to the two outcomes WsManager handles.
 */
interface ApiCallback : Callback {

    fun onResponse(response: Response?)

    fun onFailure()

    override fun onResponse(call: Call, response: Response) = onResponse(response)

    override fun onFailure(call: Call, e: IOException) = onFailure()
}
