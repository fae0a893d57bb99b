/*
 * Base fragment that, once its view exists, fills or clears the banner slot with id
 * banner_container_view, and leaves layouts without that slot alone. reloadBanner first puts the
 * ads library's layout_banner view into the slot, then makes the same load decision again.
 */
package com.alvatec.applock.voicelock.core

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.Admob
import com.amazic.ads.util.AdsConsentManager
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote

open class BaseFragment:Fragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadBannerIfAvailable(view)
        Log.d("CHECK_FRAGMENT", this.javaClass.simpleName)
    }

    fun reloadBanner(rootView: View){
        showShimmer(rootView)
        loadBannerIfAvailable(rootView)
    }

    /**
     * Clears the slot when the banner_all remote flag is off, no banner IDs are listed, or consent
     * is not granted. Otherwise only the first ID in listIDBannerAll is loaded, and index 0 exists
     * because the emptiness test came first.
     */
    private fun loadBannerIfAvailable(rootView: View) {
        val adContainer = rootView.findViewById<FrameLayout>(R.id.banner_container_view)

        if (adContainer != null) {
            if (!SharePrefRemote.get_config(requireActivity(), SharePrefRemote.banner_all)
                || AdmobApi.getInstance().listIDBannerAll.isEmpty() || !AdsConsentManager.getConsentResult(
                    activity
                )
            ) {
                adContainer.removeAllViews()
            } else {
                val idBanner = AdmobApi.getInstance().listIDBannerAll[0]
                Admob.getInstance().loadBannerFragment(
                    requireActivity(),
                    idBanner,
                    rootView
                )
            }
        }
    }

    /**
     * Replaces whatever the slot held, so repeated reloads never stack several layout_banner
     * views.
     */
    private fun showShimmer(rootView: View) {
        val adContainer = rootView.findViewById<FrameLayout>(R.id.banner_container_view)
        if (adContainer != null) {
            adContainer.removeAllViews()
            val shimmerLayout = LayoutInflater.from(requireContext())
                .inflate(com.amazic.ads.R.layout.layout_banner, null)
            adContainer.addView(shimmerLayout)
        }
    }

}
