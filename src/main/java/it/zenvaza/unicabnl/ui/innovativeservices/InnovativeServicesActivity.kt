/*
 * Hosts a web service in a WebView tied to the origin of the URL given in the launching intent.
 * onCreate picks the server environment from the build type and wires a WebViewClient that keeps
 * same-origin navigation in place and hands the session key to each finished same-origin page. It
 * then attaches chromeClient and the hwibridge object and loads the URL. While resumed, a timer
 * sends a session check every 20 seconds until onPause cancels it. Activity and permission results
 * reach the shared chromeClient, and the bridge lets page script start a video call or finish the
 * activity.
 */
package it.zenvaza.unicabnl.ui.innovativeservices

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import com.healthware.videoconsulto.activities.VideoconsultoActivity
import it.zenvaza.unicabnl.BuildConfig
import it.zenvaza.unicabnl.R
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AuthBaseActivity
import unnamed.FileChooserClient
import unnamed.IntentLauncher
import unnamed.ServerConfig
import unnamed.WsManager
import unnamed.WsManager.CheckSessionRequest

class InnovativeServicesActivity : AuthBaseActivity() {

    private lateinit var timer: Timer
    private var chromeClient: FileChooserClient? = null


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_innovative_services)

        // Both debug and integrationESB map to integration; the chosen name is passed to
        // ServerConfig with the application context.
        var env = ""
        if (BuildConfig.BUILD_TYPE == "debug") {
            env = "integration"
        } else if (BuildConfig.BUILD_TYPE == "integrationESB") {
            env = "integration"
        } else if (BuildConfig.BUILD_TYPE == "qualESB") {
            env = "qualification"
        } else if (BuildConfig.BUILD_TYPE == "release") {
            env = "production"
        }
        ServerConfig(applicationContext, env);

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // Both extras are captured by the client below, so every origin check compares against the
        // URL the activity was started with.
        val sessionKey: String? = this.intent.extras?.getString("sessionkey")
        val url: String? = this.intent.extras?.getString("url")

        val myWebView: WebView = findViewById<WebView>(R.id.is_webview)
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.allowFileAccessFromFileURLs = true
        myWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, pageUrl: String): Boolean {
                // Only pages of the service that was opened stay here, with the bridge; others open outside.
                if (isSameOrigin(url, pageUrl)) view.loadUrl(pageUrl)
                else IntentLauncher.openUrl(this@InnovativeServicesActivity, pageUrl)
                return true
            }

            override fun onPageFinished(view: WebView, pageUrl: String) {
                // Pass the session key to pages of the service that was opened; escaped so it stays inside the JS string literal.
                if (!isSameOrigin(url, pageUrl)) {
                    return
                }
                // Backslashes are doubled before quotes are escaped, so the backslash added for a
                // quote is not doubled again: a'b\c becomes a\'b\\c. If there is no key,
                // String.format writes the text null into the call.
                val escapedKey = sessionKey?.replace("\\", "\\\\")?.replace("'", "\\'")
                this@InnovativeServicesActivity.findViewById<WebView>(R.id.is_webview).evaluateJavascript(
                    String.format("SET_SESSION_KEY('%s')", escapedKey),
                    ValueCallback { data -> })
            }
        }

        // Set the WebChromeClient to handle file chooser events
        chromeClient = FileChooserClient(this)
        this.findViewById<WebView>(R.id.is_webview).webChromeClient = chromeClient

        // Add a JavaScript interface for starting video calls and closing the page
        this.findViewById<WebView>(R.id.is_webview)
            .addJavascriptInterface(WebAppBridge(this), "hwibridge")

        this.findViewById<WebView>(R.id.is_webview).loadUrl(url)
    }

    /**
     * Scheme and host are compared ignoring case, and ports are compared exactly; a null on either
     * side gives false. Uri reports -1 for an unset port, so a URL without a port and the same URL
     * with :443 do not match.
     */
    private fun isSameOrigin(first: String?, second: String?): Boolean {
        if (first == null || second == null) return false
        val firstUri = Uri.parse(first)
        val secondUri = Uri.parse(second)
        return firstUri.scheme.equals(secondUri.scheme, ignoreCase = true) &&
            firstUri.host.equals(secondUri.host, ignoreCase = true) &&
            firstUri.port == secondUri.port
    }

    /**
     * Only request code 1 is forwarded; other results stop here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            chromeClient?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()

        // A new Timer is made on each resume because a cancelled java.util.Timer cannot be
        // scheduled again; the first check runs at once.
        timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // run() executes on the timer's thread, and each tick launches its own coroutine,
                // so a slow request does not hold up the timer.
                GlobalScope.launch {
                    val checkSessionRequest = CheckSessionRequest()
                    WsManager.execute(checkSessionRequest)
                }
            }
        }, 0, 20000) // every 20 seconds
    }

    override fun onPause() {
        super.onPause()
        // Cancelling stops future ticks; coroutines that were already launched keep running.
        timer.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Opens the chooser only when request 123 returns a non-empty result whose first entry is
        // granted.
        if (requestCode == 123 && !(grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            chromeClient?.openFileChooser()
        }
    }

    /** Bridge exposed to the page's JavaScript as "hwibridge". */
    inner class WebAppBridge(private val mContext: Context) {

        /**
         * Page script may pass null for room or token; both go unchanged into the extras of the
         * video call activity.
         */
        @JavascriptInterface
        fun startCall(room: String?, token: String?) {

            val intent = Intent(mContext, VideoconsultoActivity::class.java)
            intent.putExtra("room", room)
            intent.putExtra("token", token)
            mContext.startActivity(intent)
        }

        /**
         * back and close both finish the outer activity.
         */
        @JavascriptInterface
        fun back() {
            finish()
        }

        @JavascriptInterface
        fun close() {
            finish()
        }
    }
}
