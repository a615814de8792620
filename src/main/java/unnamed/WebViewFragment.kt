/*
 * Shows the page whose URL arrives through newInstance's arguments, in a WebView inside a
 * SwipeRefreshLayout. onViewCreated enables JavaScript, turns off file access, installs
 * WebViewClientImpl and wires pull-to-refresh to reload, then loads the URL. WebViewClientImpl
 * sends tel: and mailto: links to IntentLauncher instead of loading them. It also turns the
 * refresh spinner on at each page start and off at each page finish. onDestroyView stops and
 * destroys the WebView.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import it.zenvaza.unicabnl.R

class WebViewFragment : BaseFragment() {
    private val TAG = WebViewFragment::class.java.simpleName

    /**
     * Read lazily on first access; a missing key or a non-String value gives null.
     */
    private val mWebSite: String? by lazy {
        arguments?.getSerializable("webSite") as? String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(R.id.webview)
                .getSettings().setJavaScriptEnabled(true)
        // The client is installed before loadUrl so the first load already drives the spinner and
        // scheme handling.
        requireView().findViewById<WebView>(R.id.webview)
                .setWebViewClient(WebViewClientImpl())
        requireView().findViewById<WebView>(R.id.webview)
                .getSettings().setAllowFileAccess(false)

        // Pulling down reloads the current page; the spinner is cleared in onPageFinished, not
        // here.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                    requireView().findViewById<WebView>(R.id.webview).reload()
                })

        // With a null URL, nothing is loaded and the WebView stays blank.
        mWebSite?.let {
            with(requireView().findViewById<WebView>(R.id.webview)) {
                loadUrl(it)
            }
        }
    }

    override fun onDestroyView() {
        // Runs before super while the view still exists; requireView throws once the fragment has
        // no view.
        requireView().findViewById<WebView>(R.id.webview).stopLoading()
        requireView().findViewById<WebView>(R.id.webview).destroy()
        super.onDestroyView()
    }

    inner class WebViewClientImpl : WebViewClient() {

        private val TAG = WebViewClientImpl::class.java.simpleName

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Returning true keeps the WebView from loading the link; other URLs fall through to
            // the default behaviour.
            if (handleSpecialScheme(request?.url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Path for older API levels: the string is parsed and given the same scheme check.
            if (handleSpecialScheme(url?.let { Uri.parse(it) })) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        // Hands tel: and mailto: links to the dialer and the mail app
        private fun handleSpecialScheme(uri: Uri?): Boolean {
            if (uri == null) {
                return false
            }
            // Scheme matching is exact and case-sensitive; https, for instance, returns false and
            // loads normally. A matched link is consumed even when context is null and
            // IntentLauncher does nothing.
            when (uri.scheme) {
                "tel" -> {
                    IntentLauncher.dial(context, uri)
                    return true
                }
                "mailto" -> {
                    IntentLauncher.sendEmail(context, uri)
                    return true
                }
            }

            return false
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            super.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        @SuppressLint("WebViewClientOnReceivedSslError")
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The spinner shows for every page start, including loads not triggered by a swipe.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    companion object {
        fun newInstance(webSite: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            // The key must match the one read in mWebSite.
            args.putSerializable("webSite", webSite)
            fragment.setArguments(args)
            return fragment
        }
    }
}
