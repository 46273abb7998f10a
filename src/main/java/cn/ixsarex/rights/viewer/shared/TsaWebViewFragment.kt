package cn.ixsarex.rights.viewer.shared

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import cn.ixsarex.rights.sdk.utils.DeepLinkHelper
import cn.ixsarex.rights.sdk.utils.DeepLinkListener
import cn.ixsarex.rights.ui.TsaSwipeToRefreshLayout
import com.taldavo.tsa.R

class TsaWebViewFragment : Fragment() {
    /**
     * Stays null when the arguments hold no Uri under KEY_URL, and loadUrl then loads nothing.
     */
    private var url: Uri? = null

    private fun loadUrl() {
        val uri = url ?: return
        requireView().findViewById<WebView>(R.id.web_view).loadUrl(uri.toString())
    }

    private fun setupWebView() {
        requireView().findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            setDisplayZoomControls(false)
            setAppCacheEnabled(true)
            loadsImagesAutomatically = true
            setBuiltInZoomControls(false)
            domStorageEnabled = true
            pluginState = WebSettings.PluginState.ON
        }
        // The client is installed before loadUrl runs, so the first page's onPageFinished also
        // reaches it.
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object: WebViewClient(){
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Runs after the initial load as well as after a pull-to-refresh reload.
                requireView().findViewById<TsaSwipeToRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url.startsWith("intent://500px.com")) {
                    val uri = Uri.parse(url)
                    // The listener starts the resolved Intent from this fragment.
                    val deepLinkHelper = DeepLinkHelper(requireContext(), object : DeepLinkListener {
                        override fun launchActivityWithIntent(intent: Intent) {
                            startActivity(intent)
                        }
                    })
                    deepLinkHelper.handleUrl(uri)
                    // Returning true in both branches means the WebView never navigates on its
                    // own; this client decides every load.
                    true
                } else {
                    // Every other link is reloaded into this same WebView, so no external app or
                    // browser is opened for it.
                    requireView().findViewById<WebView>(R.id.web_view).loadUrl(url)
                    true
                }
            }
        }
        loadUrl()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tsa_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the client stops its callbacks, which call requireView, from running once the
        // view is torn down.
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The Uri must be read before setupWebView, because setupWebView ends by loading it.
        url = arguments?.getParcelable(KEY_URL)
        setupWebView()
        requireView().findViewById<TsaSwipeToRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener { requireView().findViewById<WebView>(R.id.web_view).reload() }
        }
    }

    companion object {
        private val CLASS_NAME: String = TsaWebViewFragment::class.java.simpleName
        /**
         * Prefixed with the class's simple name, so the key is "TsaWebViewFragment.KEY_URL".
         */
        private val KEY_URL = "$CLASS_NAME.KEY_URL"

        @JvmStatic
        fun makeArgs(url: Uri): Bundle {
            return Bundle().apply {
                putParcelable(KEY_URL, url)
            }
        }

        @JvmStatic
        fun newInstance(args: Bundle): TsaWebViewFragment {
            return TsaWebViewFragment().apply {
                arguments = args
            }
        }
    }
}
