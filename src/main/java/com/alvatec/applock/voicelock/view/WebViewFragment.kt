/*
 * Loads the address held in SharePrefUtils.privacy into the layout's WebView and wires the custom
 * action bar's back callback.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.utils.SharePrefUtils
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

/**
 * Shows the privacy policy page (SharePrefUtils.privacy) inside the app.
 */
class WebViewFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No WebViewClient is set and no settings are changed, so the WebView runs with its
        // defaults, JavaScript off included.
        view.findViewById<WebView>(R.id.contentWebView).loadUrl(SharePrefUtils.privacy)
        view.findViewById<CustomActionBar>(R.id.actionBar).setCustomListener(
            object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    // Pops the latest entry of the parent manager's back stack. This returns to
                    // the previous screen only if the transaction that showed this fragment was
                    // added to the back stack.
                    parentFragmentManager.popBackStack()
                }
            })
    }
}
