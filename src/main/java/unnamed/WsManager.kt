/*
 * Sends the app's HTTP calls to a JSON web service, turns the replies into results, and keeps the
 * session and product data that come back. Each request class nested here extends ApiRequest. Its
 * buildRequest sets URL, method, headers and body, and its parseResponse turns an OkHttp Response,
 * or null when there is none, into an ApiResponse carrying success, message, data and usually
 * httpCode. execute runs a request on the calling thread, while executeAsync enqueues it and hands
 * the result to a callback on the main looper; both first return getCached data for cacheable
 * requests. Fetched results, except async failures, pass through interceptResult, which stores the
 * UserSession that later requests read for the sessionKey header, so a login must finish before
 * authenticated calls carry a non-empty key.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import it.zenvaza.unicabnl.CardifApplication
import it.zenvaza.unicabnl.R
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The single object holds a Context in appContext, which is why the lint warning is suppressed.
 * Every field here is shared by all callers and by the nested request classes, which reach gson,
 * wsClient, userSession and productInfo as members of the enclosing object.
 */
@SuppressLint("StaticFieldLeak")
object WsManager {

    private val TAG = WsManager::class.java.name

    /**
     * Written only by interceptResult: set from a UserSession result, given new privacyFlags from
     * a GetAccountResponse, and cleared by LogoutRequest. Request builders read sessionKey,
     * username and taxCode from it and fall back to empty strings when it is null. Outside code
     * can read it but cannot assign it.
     */
    @JvmStatic
    var userSession: UserSession? = null
        private set

    /**
     * Captured once when the object is first touched and never reassigned here. It is used to open
     * raw resources, passed to getCached, parseResponse and wsClient, and supplies the main looper
     * for mainHandler.
     */
    @JvmStatic
    var appContext = CardifApplication.getContext()
        private set

    /**
     * Set from any ProductResponse result and served back by GetProductInfoRequest.getCached. Nothing
     * here clears it, not even logout, so product data outlives a session change.
     */
    @JvmStatic
    private var productInfo: ProductResponse? = null

    /**
     * Supplies three things: baseUrl, which executeAsync passes to buildRequest; client, the
     * starting OkHttpClient that configureClient may replace; and cache, which GetPoliciesRequest
     * attaches to its own client.
     */
    private val wsClient = WsClient(appContext, "https://api.example/v1")
    /**
     * One default Gson, with no custom adapters, used both to serialize request bodies and to
     * parse response bodies and bundled resources. JSON keys therefore match the declared field
     * names, and null fields are left out when serializing.
     */
    private val gson = GsonBuilder().create()
    /**
     * Bound to the main looper, so the Runnables posted from network callbacks run on the main
     * thread in the order they were posted.
     */
    private val mainHandler = Handler(appContext.mainLooper)

    /**
     * Called only from the async success path, inside the posted Runnable and before onResult, so
     * the stored session is already updated when the caller's callback runs.
     */
    private fun <T> deliverResult(wsRequest: ApiRequest<T>, wsResponse: ApiResponse<T>) {
        interceptResult(wsRequest, wsResponse)
    }

    /**
     * Everything runs on the calling thread, including the network fetch done by wsClient.execute.
     * When the request is cacheable and getCached returns non-null, the cached value comes back at
     * once as a success marked fromCache, and interceptResult is skipped. Otherwise the Response
     * is parsed by the request itself, and interceptResult records any session or product data
     * before the result is returned.
     */
    fun <T> execute(wsRequest: ApiRequest<T>): ApiResponse<T> {
        if (wsRequest.isCacheable) {
            val cached = wsRequest.getCached(appContext)
            if (cached != null) {
                // getCached is typed Any?, so this cast to T is unchecked. Because of type
                // erasure, a value of the wrong type would only fail where the caller reads data.
                @Suppress("UNCHECKED_CAST")
                return ApiResponse(cached as T, true).apply {
                    fromCache = true
                }
            }
        }
        val response = wsClient.execute(appContext, wsRequest)
        val apiResponse = wsRequest.parseResponse(appContext, response)
        // Here interceptResult runs on whatever thread called execute, while the async path runs
        // it on the main thread, so userSession and productInfo can be written from either.
        interceptResult(wsRequest, apiResponse)
        return apiResponse
    }

    /**
     * Uses the same cache check as execute, but a cached value goes to onResult synchronously, on
     * the caller's thread, before this method returns. Otherwise the request is built, the client
     * configured and the call enqueued, and onResult runs later on the main thread. The cached
     * result never passes through interceptResult.
     */
    fun <T> executeAsync(wsRequest: ApiRequest<T>, onResult: (ApiResponse<T>) -> Unit) {
        if (wsRequest.isCacheable) {
            val cached = wsRequest.getCached(appContext)
            if (cached != null) {
                @Suppress("UNCHECKED_CAST")
                return ApiResponse(cached as T, true).apply {
                    fromCache = true
                }.let {
                    onResult.invoke(it)
                }
            }
        }
        // The body is read and parsed on the network thread. Both callbacks then repost to the main
        // looper, so session updates and onResult run in order with other main-thread work.
        val clientCallback = object : ApiCallback {
            // Called for any HTTP status. Whether the reply counts as a success is decided by the
            // request's parseResponse, not by OkHttp.
            override fun onResponse(response: Response?) {
                val apiResponse = wsRequest.parseResponse(appContext, response)
                mainHandler.post {
                    deliverResult(wsRequest, apiResponse)
                    onResult.invoke(apiResponse)
                }
            }

            // Reached when no response arrives. parseResponse gets null, so each request's null
            // branch picks the message. deliverResult is not called on this path, so a failed
            // LogoutRequest sent asynchronously leaves userSession in place.
            override fun onFailure() {
                mainHandler.post {
                    val apiResponse = wsRequest.parseResponse(appContext, null)
                    onResult.invoke(apiResponse)
                }
            }
        }
        // buildRequest runs here, on the caller's thread at enqueue time, so the sessionKey header
        // and the session-based body fields reflect userSession as it is when executeAsync is
        // called, not when the call is sent.
        val request = wsRequest.buildRequest(appContext, wsClient.baseUrl)
        // Lets a request derive its own client from the shared one. Among the classes here, only
        // GetPoliciesRequest overrides it, adding the HTTP cache.
        val client = wsRequest.configureClient(wsClient.client)
        val call = client.newCall(request)
        // The Call is stored on the request before it is enqueued, so code holding the request
        // object can reach the call that is in flight.
        wsRequest.call = call
        call.enqueue(clientCallback)
    }

    // Keeps session and product data taken from responses; a logout clears the session
    private fun <T> interceptResult(wsRequest: ApiRequest<T>, wsResponse: ApiResponse<T>) {
        // The data checks run in order, and at most one applies. A GetAccountResponse only updates
        // the stored session, so account data that arrives while userSession is null is dropped by
        // the safe call. A ProductResponse replaces productInfo, which then feeds
        // GetProductInfoRequest.getCached.
        val data = wsResponse.data
        if (data is UserSession) {
            userSession = data
        } else if (data is ProductResponse) {
            productInfo = data
        } else if (data is GetAccountResponse) {
            userSession?.privacyFlags = data.privacyFlags
        }
        // This is checked after the data checks and does not look at wsResponse.success. Any
        // LogoutRequest result reaching here clears the session, whatever the HTTP status was, or
        // even when there was no response on the synchronous path.
        when(wsRequest) {
            is LogoutRequest -> {
                userSession = null
            }
        }
    }

    /** The home's static tips, read from a bundled raw resource as getTutorial() reads its pages. */
    fun getStaticItems(): List<Tip> {
        // The anonymous TypeToken subclass keeps the full List<Tip> type, which Gson needs to
        // build Tip elements, since a plain class literal would lose the element type to erasure.
        val type = object : TypeToken<List<Tip>>() {}.type

        // use closes the reader after readText, even when reading throws.
        val body = appContext.resources.openRawResource(R.raw.tips).bufferedReader().use {
            it.readText()
        }
        // There is no catch here, unlike the parseResponse methods, so malformed JSON in the
        // resource throws a Gson exception to the caller.
        return gson.fromJson(body, type)
    }

    /**
     * Same steps as getStaticItems, applied to R.raw.tutorial and TutorialPage.
     */
    fun getTutorial(): List<TutorialPage> {
        val type = object : TypeToken<List<TutorialPage>>() {}.type

        val body = appContext.resources.openRawResource(R.raw.tutorial).bufferedReader().use {
            it.readText()
        }
        return gson.fromJson(body, type)
    }

    /**
     * Posts the login data as JSON to /session/login with no sessionKey header. On a 200 with a
     * readable body, the UserSession result becomes WsManager.userSession through interceptResult,
     * and later requests take their sessionKey from it. Every request class here names its tag
     * after its own class, so each request type has a distinct tag.
     */
    class LoginRequest(private val loginRequestData: LoginRequestData) : ApiRequest<UserSession>() {
        private val TAG: String = LoginRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            // The path is joined to the base URL by plain string concatenation. A base URL ending
            // in a slash would give a double slash. The same holds for every request below.
            val uri = Uri.parse(baseUrl + "/session/login")

            val postData = gson.toJson(loginRequestData)
            // The JSON string is encoded as UTF-8 under the application/json media type.
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)
            return Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .build()
        }

        /**
         * Starts from a failure carrying the generic unknown message, and each status branch
         * overwrites only the fields it knows. Statuses with no branch, such as 500, keep that
         * default but still record httpCode. Example: 200 with a valid session body gives success
         * true, data set to the UserSession, message null and httpCode 200. A null response gives
         * the network-error message and no httpCode.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<UserSession> {
            val wsResponse = ApiResponse<UserSession>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val data = response.body()
                        // A 200 with no body stays a failure with the generic message, although
                        // httpCode is still recorded as 200.
                        if (data != null) {
                            // string() reads the whole body into memory and closes it, so the body
                            // can be read only once.
                            val responseString = data.string()
                            val type = LoginSessionTypeToken().type
                            try {
                                val userSession = gson.fromJson<UserSession>(responseString, type)
                                wsResponse.data = userSession
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    400 -> // invalid request
                        wsResponse.message = context.getString(R.string.error_network_unknown)
                    401 -> // unauthorized
                    {
                        wsResponse.message =
                                context.getString(R.string.error_sign_in_invalid_credentials)
                        // Reading the body to the end also closes it.
                        val data = response.body()
                        if (data != null) {
                            // the error body is read but not used
                            data.string()
                        }
                    }
                    403 -> { // locked user/pass
                        val data = response.body()
                        if (data != null) {
                            val responseString = data.string()
                            val type = LoginErrorTypeToken().type
                            // An empty or unreadable body keeps the generic message.
                            val error = try { gson.fromJson<InvalidData?>(responseString, type) } catch (e: Exception) { null }
                            // Only the first entry of errorList is looked at. getOrNull(0) makes
                            // an empty list yield null rather than throw. Example: errorList
                            // [{errorCode "100016"}] gives the locked-password message followed by
                            // " (100016)". A code not listed below leaves the generic unknown
                            // message.
                            val errorCode = error?.errorList?.getOrNull(0)?.errorCode
                            when (errorCode) {
                                "100014" -> wsResponse.message =
                                        context.getString(R.string.error_sign_in_locked_user) + " (" + errorCode + ")"
                                "100016" -> wsResponse.message =
                                        context.getString(R.string.error_sign_in_locked_password) + " (" + errorCode + ")"
                            }
                        }
                    }
                }
                // Recorded for every response that arrived, whichever branch ran or none.
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        /**
         * These TypeToken subclasses are created fresh for each parse, and .type gives Gson the
         * reflected target type. Every request class below uses the same pattern.
         */
        internal class LoginSessionTypeToken : TypeToken<UserSession>()

        internal class LoginErrorTypeToken : TypeToken<InvalidData>()
    }

    /**
     * Posts an empty body to /session/refresh with the current sessionKey. The result carries no
     * data, only success and httpCode.
     */
    class CheckSessionRequest : ApiRequest<Any>() {
        private val TAG: String = CheckSessionRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/session/refresh")
            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(RequestBody.create(MediaType.parse("application/json"), ByteArray(0)))
                    .build()
        }

        /**
         * Only a 200 sets success true, and even then message still holds the generic unknown
         * text, so message alone does not mark a failure here. There is no null branch, so a
         * missing response keeps the generic message and records no httpCode.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        wsResponse.success = true
                    }
                    401 -> {
                        wsResponse.success = false
                    }
                }
                wsResponse.httpCode = response.code()
            }
            return wsResponse
        }
    }

    /**
     * Posts the sign-up data as JSON to /account without a sessionKey. A 200 reports success but
     * sets no data.
     */
    class NewAccountRequest(private val accountRequestData: NewAccountRequestData) : ApiRequest<NewAccountResponse>() {
        private val TAG: String = NewAccountRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/account")

            val postData = gson.toJson(accountRequestData)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)
            return Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .build()
        }

        /**
         * On 400 the error body decides the message. On 409 the message says the user is already
         * registered. Other statuses keep the generic message, and no response at all gives the
         * network message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<NewAccountResponse> {
            val wsResponse = ApiResponse<NewAccountResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        wsResponse.success = true
                    }
                    400 -> { // invalid request
                        val data = response.body()
                        if (data != null) {
                            val responseString = data.string()
                            val type = NewAccountTypeToken().type
                            // On 400 the parsed error body is kept as data even though success
                            // stays false, so callers can read invalidFields. An empty or unreadable
                            // body keeps the generic message.
                            val error = try { gson.fromJson<NewAccountResponse?>(responseString, type) } catch (e: Exception) { null }
                            wsResponse.data = error
                            // A taxCode entry takes precedence over all other fields. Example:
                            // invalidFields ["email", "taxCode"] gives only the invalid-tax-code
                            // message.
                            if (error?.invalidFields?.contains("taxCode") == true) {
                                wsResponse.message = context.getString(R.string.error_sign_up_invalid_tax_code)
                            } else if (error?.invalidFields != null) {
                                // Each field adds a line resolved by resource name. Example:
                                // ["email", "phone"] gives the invalid-data text, then "\n- " plus
                                // the text of string resource invalid_field_email, then the same
                                // for invalid_field_phone. A field with no such resource makes
                                // getIdentifier return 0, which leaves that line as a bare "- ".
                                var message = context.getString(R.string.error_sign_up_invalid_data)
                                for (field in error.invalidFields) {
                                    val errorString = "invalid_field_$field"
                                    val resId = context.resources.getIdentifier(errorString, "string", context.packageName)
                                    message += "\n- ${if (resId != 0) context.getString(resId) ?: "" else ""}"
                                }
                                wsResponse.message = message
                            }
                        }
                    }
                    409 -> // conflict
                        wsResponse.message = context.getString(R.string.error_sign_up_already_registered)
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class NewAccountTypeToken : TypeToken<NewAccountResponse>()
    }

    /**
     * A GET to /account with the current sessionKey. A successful result passes through
     * interceptResult, which copies its privacyFlags onto the stored session when there is one.
     */
    class GetAccountRequest : ApiRequest<GetAccountResponse>() {
        private val TAG: String =  GetAccountRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/account")
                    .buildUpon()
                    .build()
            return Request.Builder()
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .url(uri.toString())
                    .get()
                    .build()
        }

        /**
         * 400 and 401 both give the invalid-data message, while 500 gives the network message.
         * Other statuses keep the generic message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<GetAccountResponse> {
            val wsResponse = ApiResponse<GetAccountResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetAccountTypeToken().type
                            try {
                                val getAccountResponse = gson.fromJson<GetAccountResponse>(responseString, type)
                                wsResponse.data = getAccountResponse
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    401 -> {
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    }
                    500 -> {
                        wsResponse.message = context.getString(R.string.error_network_network)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }
        internal class GetAccountTypeToken : TypeToken<GetAccountResponse>()
    }
    /**
     * Sends the privacy flags with PUT to /account with the current sessionKey. The map is
     * serialized as a JSON object keyed by its string keys, each value a JSON array.
     */
    class UpdateAccountRequest(private val privacyFlags: HashMap<String, ArrayList<PrivacyFlags>>) : ApiRequest<Any>() {
        private val TAG: String =  UpdateAccountRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/account")
            val postData = gson.toJson(privacyFlags)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)
            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .put(body)
                    .build()
        }

        /**
         * The status code is recorded before the response is closed without reading the body. With
         * no response, the result keeps only its initial fields.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                wsResponse.httpCode = response.code()
                response.close()
            }

            return wsResponse
        }
    }



    /**
     * Posts username and taxCode from the stored session to /policies with its sessionKey. With no
     * session, all three values are sent as empty strings.
     */
    class GetPoliciesRequest : ApiRequest<List<Policy>>() {
        private val TAG = GetPoliciesRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        /**
         * newBuilder makes a client that shares the base client's connection pool and dispatcher,
         * and adds wsClient.cache to it. Only calls made through this derived client use that
         * cache, and a new derived client is built each time this method is called.
         */
        override fun configureClient(okHttpClient: OkHttpClient): OkHttpClient {
            val builder = okHttpClient.newBuilder()
            builder.cache(wsClient.cache)
            return builder
                    .build()
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val policyRequest = PolicyRequestData(userSession?.accountData?.username ?: "", userSession?.accountData?.taxCode ?: "")
            val uri = Uri.parse(baseUrl + "/policies")
            val postData = gson.toJson(policyRequest)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(body)
                    .build()
        }

        /**
         * 401 gives the expired-session message and 404 gives the username-not-found message. A
         * readable 200 body becomes the policy list.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<List<Policy>> {
            val wsResponse = ApiResponse<List<Policy>>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetPoliciesTypeToken().type
                            try {
                                val policies = gson.fromJson<List<Policy>>(responseString, type)
                                wsResponse.data = policies
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    401 ->
                        wsResponse.message = context.getString(R.string.error_network_expired_session)
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_policies_username_not_found)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class GetPoliciesTypeToken : TypeToken<List<Policy>>()
    }

    /**
     * Cached in memory. Once a ProductResponse result has passed through interceptResult, later
     * requests return it with no network call until the process ends.
     */
    class GetProductInfoRequest : ApiRequest<ProductResponse>() {
        private val TAG = GetProductInfoRequest::class.java.name
        /**
         * Makes execute and executeAsync ask getCached before any network call.
         */
        override val isCacheable: Boolean = true

        /**
         * This is null until a ProductResponse result has passed through interceptResult. Until
         * then every call goes to the network, and a failed fetch leaves it null, so the next call
         * tries again.
         */
        override fun getCached(context: Context): Any? {
            return productInfo
        }

        override fun getTag(): String {
            return TAG
        }

        /**
         * Sent without a sessionKey header, so it does not depend on the stored session.
         */
        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/product")
            return Request.Builder()
                    .url(uri.toString())
                    .get()
                    .build()
        }

        /**
         * Only 200 and 404 have branches. 404 reuses the username-not-found message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<ProductResponse> {
            val wsResponse = ApiResponse<ProductResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetProductInfoTypeToken().type
                            try {
                                val productResponse = gson.fromJson<ProductResponse>(responseString, type)
                                wsResponse.data = productResponse
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_policies_username_not_found)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class GetProductInfoTypeToken : TypeToken<ProductResponse>()
    }

    /**
     * Posts the stored session's taxCode to /claims/refunds with its sessionKey. With no session,
     * both values are empty strings.
     */
    class GetClaimRefundsRequest : ApiRequest<ClaimResponse>() {
        private val TAG: String =  GetClaimRefundsRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val claimRequest = ClaimRequestData(userSession?.accountData?.taxCode ?: "")
            val uri = Uri.parse(baseUrl + "/claims/refunds")
            val postData = gson.toJson(claimRequest)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(body)
                    .build()
        }

        /**
         * Statuses are mapped as for GetPoliciesRequest, except that 404 gives the
         * refunds-not-found message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<ClaimResponse> {
            val wsResponse = ApiResponse<ClaimResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetClaimRefundsTypeToken().type
                            try {
                                val claimResponse = gson.fromJson<ClaimResponse>(responseString, type)
                                wsResponse.data = claimResponse
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    401 ->
                        wsResponse.message = context.getString(R.string.error_network_expired_session)
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_claim_refunds_not_found)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class GetClaimRefundsTypeToken : TypeToken<ClaimResponse>()
    }

    /**
     * Same body, header and status handling as GetClaimRefundsRequest, sent to
     * /claims/appointments.
     */
    class GetClaimAppointmentsRequest : ApiRequest<ClaimResponse>() {
        private val TAG: String =  GetClaimAppointmentsRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val claimRequest = ClaimRequestData(userSession?.accountData?.taxCode ?: "")
            val uri = Uri.parse(baseUrl + "/claims/appointments")
            val postData = gson.toJson(claimRequest)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(body)
                    .build()
        }

        override fun parseResponse(context: Context, response: Response?): ApiResponse<ClaimResponse> {
            val wsResponse = ApiResponse<ClaimResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetClaimAppointmentsTypeToken().type
                            try {
                                val claimResponse = gson.fromJson<ClaimResponse>(responseString, type)
                                wsResponse.data = claimResponse
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    401 ->
                        wsResponse.message = context.getString(R.string.error_network_expired_session)
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_claim_refunds_not_found)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class GetClaimAppointmentsTypeToken : TypeToken<ClaimResponse>()
    }

    /**
     * Posts the given appointment data as JSON with the current sessionKey. The result carries no
     * data, and a 200 sets only success.
     */
    class ClaimAppointmentRequest(private val data: ClaimAppointmentRequestData) : ApiRequest<Any>() {
        private val TAG: String =  ClaimAppointmentRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/claims/appointment")
            val postData = gson.toJson(data)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(body)
                    .build()
        }

        /**
         * 400 gives the appointment-request error and 401 the expired-session message. On 200 the
         * generic message is left in place beside success true.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        wsResponse.success = true
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_appointment_request)
                    401 ->
                        wsResponse.message = context.getString(R.string.error_network_expired_session)
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }

            return wsResponse
        }
    }

    /**
     * Same shape as ClaimAppointmentRequest, posting refund data to /claims/refund. Its 400
     * message is the refund-request error.
     */
    class ClaimRefundRequest(private val data: ClaimRefundRequestData) : ApiRequest<Any>() {
        private val TAG: String =  ClaimRefundRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/claims/refund")
            val postData = gson.toJson(data)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(body)
                    .build()
        }

        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        wsResponse.success = true
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_refund_request)
                    401 ->
                        wsResponse.message = context.getString(R.string.error_network_expired_session)
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }

            return wsResponse
        }
    }


    /**
     * Posts to /account/secretQuestion without a sessionKey, so it works before login.
     */
    class GetUserSecretQuestionRequest(private val secretRequestData: UserSecretQuestionRequestData) : ApiRequest<UserSecretQuestionResponse>() {
        private val TAG: String =  GetUserSecretQuestionRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/account/secretQuestion")
            val postData = gson.toJson(secretRequestData)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .build()
        }

        /**
         * 400 gives the invalid-data message and 404 the user-not-found message. A readable 200
         * body becomes the question data.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<UserSecretQuestionResponse> {
            val wsResponse = ApiResponse<UserSecretQuestionResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetUserSecretQuestionTypeToken().type
                            try {
                                val userSecretQuestionResponse = gson.fromJson<UserSecretQuestionResponse>(responseString, type)
                                wsResponse.data = userSecretQuestionResponse
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_recover_password_user_not_found)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class GetUserSecretQuestionTypeToken : TypeToken<UserSecretQuestionResponse>()
    }

    /**
     * Posts the reset data to /account/password/reset without a sessionKey.
     */
    class PasswordResetRequest(private val passwordResetRequestData: PasswordResetRequestData) : ApiRequest<Any>() {
        private val TAG: String =  PasswordResetRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/account/password/reset")
            val postData = gson.toJson(passwordResetRequestData)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .build()
        }

        /**
         * Both 403 and 404 give the invalid-secret-answer message. A 200 sets only success and
         * leaves the body unread.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        wsResponse.success = true
                    }
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_recover_password_invalid_secret_answer)
                    }
                    403 -> {
                        wsResponse.message = context.getString(R.string.error_recover_password_invalid_secret_answer)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }
    }
    
    /**
     * Posts the change data to /account/password/change with the current sessionKey.
     */
    class PasswordChangeRequest(private val passwordChangeRequestData: PasswordChangeRequestData) : ApiRequest<Any>() {
        private val TAG: String =  PasswordChangeRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/account/password/change")
            val postData = gson.toJson(passwordChangeRequestData)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(body)
                    .build()
        }

        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                when (response.code()) {
                    200 -> {
                        wsResponse.success = true
                    }
                    // The invalid-data message is set first, so it stays when the body is missing,
                    // unreadable or has no error code. Example: code "103031" replaces it with the
                    // invalid-password message and no suffix. Any other code, such as "103000",
                    // gives the invalid-data text followed by " (103000)".
                    400 -> { // invalid request
                        wsResponse.message = context.getString(R.string.error_change_password_invalid_data)
                        val data = response.body()
                        if (data != null) {
                            val responseString = data.string()
                            val type = PasswordChangeErrorTypeToken().type
                            val error = try { gson.fromJson<InvalidData?>(responseString, type) } catch (e: Exception) { null }
                            val errorCode = error?.errorList?.getOrNull(0)?.errorCode
                            if (errorCode != null) {
                                when (errorCode) {
                                    "103031" -> wsResponse.message =
                                        context.getString(R.string.error_change_password_invalid_password)
                                    else -> wsResponse.message =
                                        context.getString(R.string.error_change_password_invalid_data) + " (" + errorCode + ")"
                                }
                            }
                        }
                    }
                    401 -> {
                        wsResponse.message = context.getString(R.string.error_network_expired_session)
                    }
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }
            return wsResponse
        }

        internal class PasswordChangeErrorTypeToken : TypeToken<InvalidData>()
    }

    /**
     * Posts an empty body to /session/logout with the current sessionKey. The stored session is
     * cleared by interceptResult, not here.
     */
    class LogoutRequest : ApiRequest<Any>() {
        private val TAG: String =  LogoutRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/session/logout")
            return Request.Builder()
                    .url(uri.toString())
                    .header("sessionKey", userSession?.sessionKey ?: "")
                    .post(RequestBody.create(MediaType.parse("application/json"), ByteArray(0)))
                    .build()
        }

        /**
         * success starts true and nothing changes it, so every result reports success, even with
         * no response. When a response exists, its status is recorded and it is closed unread.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = true,
                    message = context.getString(R.string.error_network_unknown)
            )
            if (response != null) {
                wsResponse.httpCode = response.code()
                response.close()
            }

            return wsResponse
        }
    }

    /**
     * Posts the policy data to /policies/check without a sessionKey.
     */
    class CheckPolicyRequest(private val policyCheckRequestData: PolicyCheckRequestData) : ApiRequest<Any>() {
        private val TAG: String =  CheckPolicyRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/policies/check")
            val postData = gson.toJson(policyCheckRequestData)
            val body = RequestBody.create(
                    MediaType.parse("application/json"),
                    postData)

            return Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .build()
        }

        /**
         * On 200 the body is read and thrown away, which also closes it. 404 and 500 both give the
         * invalid-policy-number message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<Any> {
            val wsResponse = ApiResponse<Any>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        body?.string()
                        wsResponse.success = true
                    }
                    400 ->
                        wsResponse.message = context.getString(R.string.error_network_invalid_data)
                    404 -> {
                        wsResponse.message = context.getString(R.string.error_sign_up_invalid_policy_number)
                    }
                    500 ->
                        wsResponse.message = context.getString(R.string.error_sign_up_invalid_policy_number)
                }
                wsResponse.httpCode = response.code()
            } else {
                wsResponse.message = context.getString(R.string.error_network_network)
            }

            return wsResponse
        }
    }
    /**
     * A GET to /provinces without a sessionKey.
     */
    class GetProvincesRequest : ApiRequest<ProvincesResponse>() {
        private val TAG: String =  GetProvincesRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }

        /**
         * Marked cacheable, so the cache check in execute and executeAsync runs first. This class
         * inherits getCached rather than overriding it.
         */
        override val isCacheable = true

        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/provinces")
            return Request.Builder()
                    .url(uri.toString())
                    .get()
                    .build()
        }

        /**
         * Only 200 has a branch. There is no null branch either, so a missing response keeps the
         * generic unknown message and records no httpCode.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<ProvincesResponse> {
            val wsResponse = ApiResponse<ProvincesResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetProvincesTypeToken().type
                            try {
                                val provinces = gson.fromJson<ProvincesResponse>(responseString, type)
                                wsResponse.data = provinces
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                }
                wsResponse.httpCode = response.code()
            }

            return wsResponse
        }

        internal class GetProvincesTypeToken : TypeToken<ProvincesResponse>()
    }

    /**
     * Lists the cities of one province with a GET and no sessionKey.
     */
    class GetCitiesRequest(private val province: Province) : ApiRequest<CitiesResponse>() {
        private val TAG: String =  GetCitiesRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }
        override fun buildRequest(context: Context, baseUrl: String): Request {
            // province.id is concatenated into the path as it is, with no encoding, so it must
            // already be valid as a path segment.
            val uri = Uri.parse(baseUrl + "/cities/" + province.id)
            return Request.Builder()
                    .url(uri.toString())
                    .get()
                    .build()
        }

        /**
         * Same handling as GetProvincesRequest: only 200 has a branch, and a null response keeps
         * the generic message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<CitiesResponse> {
            val wsResponse = ApiResponse<CitiesResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetCitiesTypeToken().type
                            try {
                                val cities = gson.fromJson<CitiesResponse>(responseString, type)
                                wsResponse.data = cities
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                }
                wsResponse.httpCode = response.code()
            }

            return wsResponse
        }

        internal class GetCitiesTypeToken : TypeToken<CitiesResponse>()
    }

    /**
     * The primary constructor is private. Callers must use one of the two below, which give either
     * coordinates with a radius or a city with its province, plus the facility types in both
     * cases.
     */
    class GetFacilitiesRequest private constructor(private val lat: Double?,
                                           private val lng: Double?,
                                           private val radius: Int?,
                                           private val city: City?,
                                           private val province: Province?,
                                           private val types: Array<Int>) : ApiRequest<FacilitiesResponse>() {
        private val TAG: String =  GetFacilitiesRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }
        /**
         * Search around a point. City and province stay null, so buildRequest adds no province or
         * city parameters.
         */
        constructor(lat: Double,
                    lng: Double,
                    radius: Int,
                    types: Array<Int>) : this(
                lat = lat,
                lng = lng,
                radius = radius,
                city = null,
                province = null,
                types = types
        )

        /**
         * Search by place. The coordinates and radius stay null, so buildRequest adds only
         * province, city and types.
         */
        constructor(city: City,
                    province: Province,
                    types: Array<Int>) : this(
                lat = null,
                lng = null,
                radius = null,
                city = city,
                province = province,
                types = types
        )

        /**
         * Only non-null criteria become query parameters, and they are added in a fixed order.
         * Example: lat 45.46, lng 9.19, radius 5, types [1, 3] gives
         * ?coordinates=45.46%2C9.19&radius=5&types=1%2C%203, because appendQueryParameter
         * percent-encodes the comma and space.
         */
        override fun buildRequest(context: Context, baseUrl: String): Request {
            val builder = Uri.parse(baseUrl + "/facilities").buildUpon()
            if (lat != null && lng != null) {
                builder.appendQueryParameter("coordinates", "$lat,$lng")
            }
            if (radius != null) {
                builder.appendQueryParameter("radius", radius.toString())
            }
            if (province != null) {
                builder.appendQueryParameter("province", province.id)
            }
            if (city != null) {
                builder.appendQueryParameter("city", city.id)
            }
            // joinToString uses its default ", " separator, so the types value holds
            // comma-and-space separated numbers before encoding.
            builder.appendQueryParameter("types", types.joinToString())
            val uri = builder.build()
            return Request.Builder()
                    .url(uri.toString())
                    .get()
                    .build()
        }

        /**
         * Only 200 has a branch, there is no null branch, and httpCode is not recorded, so callers
         * get only success, data and message.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<FacilitiesResponse> {
            val wsResponse = ApiResponse<FacilitiesResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetFacilitiesTypeToken().type
                            try {
                                val facilities = gson.fromJson<FacilitiesResponse>(responseString, type)
                                wsResponse.data = facilities
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                }
            }

            return wsResponse
        }

        internal class GetFacilitiesTypeToken : TypeToken<FacilitiesResponse>()
    }

    /**
     * A GET to /facilityTypes without a sessionKey.
     */
    class GetFacilityTypesRequest : ApiRequest<FacilityTypesResponse>() {
        private val TAG: String =  GetFacilityTypesRequest::class.java.name

        override fun getTag(): String {
            return TAG
        }
        override fun buildRequest(context: Context, baseUrl: String): Request {
            val uri = Uri.parse(baseUrl + "/facilityTypes")
            return Request.Builder()
                    .url(uri.toString())
                    .get()
                    .build()
        }

        /**
         * Parsed like GetFacilitiesRequest: only 200 has a branch, and httpCode is not recorded.
         */
        override fun parseResponse(context: Context, response: Response?): ApiResponse<FacilityTypesResponse> {
            val wsResponse = ApiResponse<FacilityTypesResponse>(
                    success = false,
                    message = context.getString(R.string.error_network_unknown)
            )

            if (response != null) {
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        if (body != null) {
                            val responseString = body.string()
                            val type = GetFacilityTypesTypeToken().type
                            try {
                                val facilityTypes = gson.fromJson<FacilityTypesResponse>(responseString, type)
                                wsResponse.data = facilityTypes
                                wsResponse.success = true
                                wsResponse.message = null
                            } catch (e: Exception) {
                                e.printStackTrace()
                                wsResponse.message = appContext.getString(R.string.error_network_unknown) + " (0x0010)"
                            }
                        }
                    }
                }
            }
            return wsResponse
        }

        internal class GetFacilityTypesTypeToken : TypeToken<FacilityTypesResponse>()
    }

}
