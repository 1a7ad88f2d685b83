/*
 * Shows a URL in a WebView under a toolbar whose icon, colors and title styling depend on the
 * build flavor and on arguments stored by getInstance. The hasDifferentToolbar flag drives both
 * the navigationSettings palette and the title layout applied in onViewCreated. The toolbar title
 * is the given title, or else the URL. When no title was passed, it later becomes the page's own
 * title. Two specific titles switch the page to a circular progress indicator. Leaving the view
 * shows the main activity's bottom navigation again, so the host must be MainActivity.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.checkConnectionAndLoadUrl
import com.selsalix.motionvibe.utils.px
import com.selsalix.motionvibe.utils.setup

class WebViewFragment : BaseFragment() {
    /**
     * Lazy, so the arguments are read only when the settings are first requested, after
     * getInstance has stored them. With the flag off, every flavor gets the up-arrow icon on
     * colorPrimary. With the flag on, each listed flavor uses one color resource for both color
     * slots and passes -1 as the last argument.
     */
    override val navigationSettings: NavigationSettings by lazy {
        if (hasDifferentToolbar) when (Flavor.flavor) {
            Flavor.onelifegoogle -> NavigationSettings(
                null,
                null,
                R.color.black,
                R.color.black,
                -1
            )
            Flavor.crossroadfitness -> NavigationSettings(
                null,
                null,
                R.color.accountFragmentBackground,
                R.color.accountFragmentBackground,
                -1
            )
            // Uses named arguments, so the parameters it leaves out keep their defaults instead of
            // the explicit nulls and -1 used in the other branches.
            Flavor.ymcaaustin -> NavigationSettings(
                toolbarBackImageResOverrideId = R.drawable.ic_up_arrow,
                toolbarColorRes = R.color.homeHeaderCheckInColorYMCAAustin,
                statusBarColorRes = R.color.homeHeaderCheckInColorYMCAAustin,
            )
            else -> NavigationSettings(
                null,
                null,
                R.color.mainBottomNavColor,
                R.color.mainBottomNavColor,
                -1
            )
        }
        else NavigationSettings(
            null,
            R.drawable.ic_up_arrow,
            R.color.colorPrimary
        )
    }
    override val layoutId = R.layout.fragment_web_view
    /**
     * Null when there are no arguments or the key is absent.
     */
    private val url: String? by lazy {
        arguments?.getString(KEY_URL)
    }
    private val title: String? by lazy {
        arguments?.getString(KEY_TITLE)
    }

    private val hasDifferentToolbar: Boolean by lazy {
        // Comparing with true turns missing arguments into false.
        arguments?.getBoolean(KEY_HAS_DIFFERENT_TOOLBAR) == true
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"
        private const val KEY_HAS_DIFFERENT_TOOLBAR = "differentToolbar"
        /**
         * A null title is stored as is, which later lets the toolbar fall back to the URL and then
         * to the page title.
         */
        fun getInstance(
            url: String, title: String?,
            hasDifferentToolbar: Boolean = false
        ) = WebViewFragment().apply {
            arguments = Bundle().also {
                it.putString(KEY_URL, url)
                it.putString(KEY_TITLE, title)
                it.putBoolean(KEY_HAS_DIFFERENT_TOOLBAR, hasDifferentToolbar)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Title styling is changed only when the flag is set; otherwise the layout's own gravity
        // stays.
        if (hasDifferentToolbar) {
            when (Flavor.flavor) {
                Flavor.onelifegoogle, Flavor.crossroadfitness -> {
                    requireView().apply {
                        // Each assignment replaces the whole gravity value, so after this block
                        // the title is left with BOTTOM gravity.
                        findViewById<TextView>(R.id.toolbarFragmentTitle).gravity =
                            Gravity.START
                        findViewById<TextView>(R.id.toolbarFragmentTitle).gravity =
                            Gravity.BOTTOM
                        findViewById<TextView>(R.id.toolbarFragmentTitle).setTextAppearance(R.style.toolbarFragmentTitleText)
                        // Adds only bottom padding; setPadding takes an Int, hence the conversion.
                        findViewById<TextView>(R.id.toolbarFragmentTitle).setPadding(
                            0,
                            0,
                            0,
                            8.px.toInt()
                        )
                    }
                }
                Flavor.ymcaaustin, Flavor.ymcainlandnw -> {
                    requireView().apply {
                        findViewById<TextView>(R.id.toolbarFragmentTitle).gravity =
                            Gravity.START
                        findViewById<TextView>(R.id.toolbarFragmentTitle).gravity =
                            Gravity.CENTER_VERTICAL
                        findViewById<TextView>(R.id.toolbarFragmentTitle).setTextAppearance(R.style.toolbarFragmentTitleText)
                    }
                }
                else -> requireView().findViewById<TextView>(R.id.toolbarFragmentTitle).gravity =
                    Gravity.CENTER
            }
        }
        // For example, a null title and a null url give an empty toolbar title.
        if (title == null)
            toolbarTitle = url ?: ""
        else
            toolbarTitle = title.toString()
        // An exact, case-sensitive match, so "my activity" takes the default branch with the other
        // progress view.
        if (title == "My Activity" || title == "Activity") {
            requireView().findViewById<WebView>(R.id.webview)
                .setup(requireView().findViewById(R.id.webViewProgressCircular), true) { webview, pageTitle ->
                    if (title == null) toolbarTitle = pageTitle
                    else toolbarTitle = title.toString()
                }
        } else {
            requireView().findViewById<WebView>(R.id.webview)
                .setup(requireView().findViewById(R.id.webviewProgress)) { webview, pageTitle ->
                    if (title == null) toolbarTitle = pageTitle
                    else toolbarTitle = title.toString()
                }
        }
        // A missing url is passed on as an empty string.
        requireView().findViewById<WebView>(R.id.webview).checkConnectionAndLoadUrl(url ?: "")
        requireView().findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
    }

    override fun onDestroyView() {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        super.onDestroyView()
        (requireActivity() as MainActivity).showBottomNavigation(true)
    }
}
