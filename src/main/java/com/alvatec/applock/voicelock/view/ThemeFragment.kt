/*
 * Shows the stored app-lock themes in a list and opens a preview screen for the tapped theme.
 * initView loads themes from ThemeDatabase, seeding it from Util.getListTheme when empty, and may
 * insert a native-ad placeholder row. initAction then sets the adapter's click callback, so it
 * must run after initView. Themes flagged adsReward can require a rewarded ad first; an earned
 * reward clears the flag in the list, the database and the adapter. One Bundle and one
 * PreviewThemeFragment are shared by every click in a view's lifetime.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazic.ads.callback.RewardCallback
import com.amazic.ads.util.Admob
import com.amazic.ads.util.AdsConsentManager
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.database.ThemeDatabase
import com.alvatec.applock.voicelock.model.DataModelTheme
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.utils.ConstantsCheckNetwork
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.showBottomSheetPremiumOption
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class ThemeFragment : BaseFragment() {

    private lateinit var adapterTheme: RecyclerViewTheme
    /**
     * Backing list for the adapter; click positions index into it, including the ad placeholder
     * when present.
     */
    private lateinit var listTheme: MutableList<DataModelTheme>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("CHECK_FRG", "onCreateView: ThemeFragment")
        return inflater.inflate(R.layout.fragment_theme, container, false)

    }

    private var firebaseAnalytics: FirebaseAnalytics? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    /**
     * True only when an active network exists and reports itself connected; initView uses it to
     * decide whether to add the ad row.
     */
    private fun isNetworkConnected(): Boolean {
        val cm =
            requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected()
    }

    /**
     * Each click overwrites the "theme" and "position" keys of this shared bundle before assigning
     * it to the shared preview fragment.
     */
    private fun initAction() {
        val bundle = Bundle()
        val fragment = PreviewThemeFragment()
        fragment.onClose = {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // position indexes listTheme, ad row included, while positionWithoutAds is what the
        // preview receives as "position".
        adapterTheme.onItemClicked = { position, positionWithoutAds ->

            var itemTheme = listTheme.get(position)
            if (itemTheme.adsReward) {
                Log.d("zzzzz","getConfigReward: "+SharePrefRemote.get_config(activity, "rewarded_theme"))
                // The ad gate applies only when the "rewarded_theme" remote flag is on and consent
                // was granted; otherwise a locked theme opens like an unlocked one.
                if (SharePrefRemote.get_config(activity, "rewarded_theme") && AdsConsentManager.getConsentResult(activity)) {
                    if (ConstantsCheckNetwork.haveNetworkConnection(requireContext())) {

                        // Unlock the theme after the user watches a rewarded ad
                        this.showBottomSheetPremiumOption({
                        }, {
                            // With no rewarded ad loaded, the tap only logs and the theme stays
                            // locked.
                            if (Admob.getInstance().rewardedAd != null) {
                                Log.d("zzzzz","Co ads reward")

                                Admob.getInstance().showRewardAds(requireActivity(),
                                    object : RewardCallback {
                                        // Set by onEarnedReward and checked in onAdClosed, so
                                        // closing the ad before earning leaves the theme locked.
                                        private var earned = false

                                        override fun onEarnedReward(rewardItem: RewardItem) {
                                            earned = true
                                        }

                                        override fun onAdImpression() {
                                        }

                                        override fun onAdFailedToShow(codeError: Int) {

                                        }


                                        // Only once the reward is earned, the unlock is written to
                                        // listTheme, the database and the adapter before the preview
                                        // is pushed, so the row shows as unlocked when the user
                                        // returns.
                                        override fun onAdClosed() {
                                            if (!earned) return
                                            itemTheme.adsReward = false
                                            listTheme[position] = itemTheme
                                            // Persisting adsReward = false keeps the theme
                                            // unlocked the next time initView reads the database.
                                            ThemeDatabase.getInstance(requireContext()).themeDao()
                                                .updateTheme(
                                                    itemTheme
                                                )
                                            adapterTheme.dataModelTheme = listTheme
                                            adapterTheme.notifyItemChanged(position)


                                            // adapterTheme.dataModelTheme is the same list object
                                            // as listTheme after the assignment above, so this is
                                            // the updated item.
                                            bundle.putSerializable(
                                                "theme",
                                                adapterTheme.dataModelTheme[position]
                                            )
                                            bundle.putInt("position", positionWithoutAds)

                                            fragment.arguments = bundle
                                            Util.pushToScreen(
                                                fragment,
                                                activity as MainActivity
                                            )
                                        }
                                    })
                            }
                            else{
                                Log.d("zzzzz","Khong co ads reward")

                            }
                        })

                    } else {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.please_enable_network_connection),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // Rewarded ads disabled or no consent: open the preview directly, skipping the
                    // unlock.
                    bundle.putSerializable(
                        "theme",
                        adapterTheme.dataModelTheme[position]
                    )

                    bundle.putInt("position", positionWithoutAds)

                    fragment.arguments = bundle
                    Util.pushToScreen(fragment, activity as MainActivity)
                }


            } else {
                // Themes without adsReward go straight to the preview.
                bundle.putSerializable("theme", adapterTheme.dataModelTheme[position])

                bundle.putInt("position", positionWithoutAds)

                fragment.arguments = bundle
                Util.pushToScreen(fragment, activity as MainActivity)
            }

        }

        requireView().findViewById<CustomActionBar>(R.id.action_bar).setCustomListener(object :
            CustomActionBar.CustomActionbarListener {
            override fun back() {
                parentFragmentManager.popBackStack()
            }
        })
    }

    /**
     * Needs the view from onCreateView, since it calls requireView.
     */
    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvTheme).layoutManager = LinearLayoutManager(context)
        adapterTheme = RecyclerViewTheme(context)
        listTheme = ThemeDatabase.getInstance(requireContext()).themeDao().getAll().toMutableList()
        // On first run the table is empty; after inserting the defaults the list is read back, so
        // it holds the stored rows.
        if (listTheme.isEmpty()) {
            Log.d("zzzzz","list is empty")

            ThemeDatabase.getInstance(requireContext()).themeDao()
                .insertAllTheme(Util.getListTheme())
            listTheme =
                ThemeDatabase.getInstance(requireContext()).themeDao().getAll().toMutableList()
        }
        // The placeholder is added only when a network is connected, the native_theme remote flag
        // is on and consent was granted.
        if (isNetworkConnected() && SharePrefRemote.get_config(
                requireActivity(),
                SharePrefRemote.native_theme
            ) && AdsConsentManager.getConsentResult(activity)
        ) {
            // Placeholder item for the native ad slot
            val theme = DataModelTheme(2, true)
            // add(1, …) puts the ad after the first theme and requires at least one element; an
            // empty list throws IndexOutOfBoundsException.
            listTheme.add(1, theme)
        }
        // The adapter holds the same list object, so later edits to listTheme are visible to it.
        adapterTheme.dataModelTheme = listTheme
        requireView().findViewById<RecyclerView>(R.id.rvTheme).adapter = adapterTheme


        FirebaseAnalyticCustom.logEvent("theme_view", "")
    }
}
