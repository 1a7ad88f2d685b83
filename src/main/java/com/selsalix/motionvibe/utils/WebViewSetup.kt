package com.selsalix.motionvibe.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.selsalix.motionvibe.R

/**
 * Loads pages inside this view. [progressBar] shows while a page loads; a circular one only spins,
 * a horizontal one also shows how far the page is. [onTitle] gets each page title.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.setup(
    progressBar: ProgressBar? = null,
    isCircular: Boolean = false,
    onTitle: ((WebView, String) -> Unit)? = null
) {
    // JavaScript is on for every page this view loads.
    settings.javaScriptEnabled = true
    // Replaces any earlier client, so calling setup again keeps only the latest progress bar and
    // callback.
    webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            progressBar?.isVisible = true
        }

        override fun onPageFinished(view: WebView, url: String?) {
            progressBar?.isVisible = false
        }
    }
    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // A circular bar is indeterminate, so only its visibility changes.
            if (!isCircular) progressBar?.progress = newProgress
            // Hidden at 100 as well as in onPageFinished, whichever comes first.
            progressBar?.isVisible = newProgress < 100
        }

        override fun onReceivedTitle(view: WebView, title: String?) {
            // Null titles are skipped.
            if (title != null) onTitle?.invoke(view, title)
        }
    }
}

/** Loads [url], or a short notice when the device is offline. */
@Suppress("DEPRECATION")
fun WebView.checkConnectionAndLoadUrl(url: String) {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network gives null, which counts as offline.
    if (connectivity.activeNetworkInfo?.isConnected == true) {
        loadUrl(url)
    } else {
        // The string resource is shown as HTML.
        loadData(context.getString(R.string.webView_noConnection), "text/html", "UTF-8")
    }
}
