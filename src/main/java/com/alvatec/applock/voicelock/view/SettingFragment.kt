/*
 * Shows the settings list and routes each tapped position to a system screen, the share sheet, the
 * rating dialog or another in-app fragment. Both the list content and the mapping from position to
 * action depend on the rated flag in the "rate_me_app" preferences, which getData re-reads on
 * every resume. Opening system security settings, sharing or rating sets isReload; when the user
 * returns, onStart sees the flag and reloads the banner, and onResume then clears it. onResume
 * also re-arms the share guard and may show the rating success dialog.
 */
package com.alvatec.applock.voicelock.view

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazic.ads.util.AppOpenManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.CommonAds
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import com.alvatec.applock.voicelock.view.dialog.RateSuccessDialog
import com.alvatec.applock.voicelock.view.language.LanguageFragment

class SettingFragment : BaseFragment() {
    /**
     * Created in initView, which onViewCreated runs before initAction registers the click handler
     * on it.
     */
    private lateinit var mAdapter: RecyclerViewSetting
    /**
     * Share guard: 1 allows a single share, is set to 0 after sharing and returns to 1 in
     * onResume, so repeated taps before leaving open only one chooser.
     */
    private var enable = 1
    /**
     * Assigned in initView before getData and the click handler read it; onResume relies on
     * onViewCreated having already run initView.
     */
    private lateinit var prefs: SharedPreferences
    private var firebaseAnalytics: FirebaseAnalytics? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CHECK_FRG", "onCreateView: SettingFragment")
        // Inflate the layout for this fragment
        Log.e("zzzzzz", "onCreateView: ",)
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * Set by actions that send the user elsewhere; on return onStart runs before onResume, so
     * onStart reads the flag before onResume resets it.
     */
    private var isReload = false

    override fun onStart() {
        super.onStart()
        if (isReload) {
            val root = view
            // view is null when the fragment has no view, so the reload is skipped in that case.
            if (root != null) {
                reloadBanner(root)
            }
        }
        Log.e("zzzzzz", "onStart: ")

    }

    override fun onStop() {
        super.onStop()
        Log.e("zzzzzz", "onStop: ", )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    private fun initAction() {
        // it is the tapped adapter position; branches are tested from top to bottom and the first
        // match wins.
        mAdapter.setOnItemClicked {
            when (it) {
                0 -> {
                    startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                    // Sets CommonAds.checkResume and disables AppOpenManager's app-resume handling
                    // for MainActivity while the system settings screen is open.
                    CommonAds.checkResume = true
                    AppOpenManager.getInstance()
                        .disableAppResumeWithActivity(MainActivity::class.java)
                    isReload = true
                }
                // Position 1 has no action here.
                1 -> return@setOnItemClicked
                2 -> {
                    val bundle = Bundle()
                    // The language screen is launched with KEY_FRAGMENT = SETTING_FRAGMENT as its
                    // argument, and its onClose is set to pop the activity's back stack.
                    bundle.putString("KEY_FRAGMENT", "SETTING_FRAGMENT")
                    // set Fragmentclass Arguments
                    val languageFragment = LanguageFragment()
                    languageFragment.arguments = bundle

                    languageFragment.onClose = {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                    Util.pushToScreen(languageFragment, activity as MainActivity)
                    FirebaseAnalyticCustom.logEvent("setting_language_click", "")
                }
                3 -> {
                    if (enable == 1) {
                        shareApp()
                        enable = 0
                        isReload = true
                        FirebaseAnalyticCustom.logEvent("setting_share_click", "")
                    }
                }

                // the rate item is hidden once the app has been rated, shifting later items up
                if (PreferenceHelper.isRate(prefs)) -1 else 4 -> {
                    rateUs()
                    isReload = true
                }
                // Worked example: when not rated, rate is at 4, policy at 5 and about at 6. When
                // rated, the rate branch becomes -1, which no position matches, so 4 falls to
                // policy and 5 to about. These numbers must stay in step with the two list
                // builders used in getData.
                if (!PreferenceHelper.isRate(prefs)) 5 else 4 -> {
                    loadWebView()
                    FirebaseAnalyticCustom.logEvent("setting_policy_click", "")
                }
                if (!PreferenceHelper.isRate(prefs)) 6 else 5 -> {
                    Util.pushToScreen(AboutFragment(), activity as MainActivity)
                }

                else -> {

                }
            }
        }

        requireView().findViewById<CustomActionBar>(R.id.toolbarSetting)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    parentFragmentManager.popBackStack()
                }

            })
    }

    private fun shareApp() {
        var pinfo: PackageInfo? = null
        val packageName = activity?.applicationContext?.packageName
        try {
            if (packageName != null) {
                pinfo = packageName.let {
                    activity?.applicationContext?.packageManager?.getPackageInfo(it, 0)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val versionName = pinfo?.versionName
        // The shared text is a fixed recommendation plus a store link built from the context's
        // package name.
        var body =
            """
                
                Let me recommend you this application
                
                https://play.google.com/store/apps/details?id=${context?.packageName}
                
                
                """.trimIndent()

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, body)
        intent.type = "text/plain"
        // A null title lets the system chooser show its default heading.
        startActivity(Intent.createChooser(intent, null))
        // Sets the same resume flags as the security settings branch, since the chooser also takes
        // the user out of the app.
        CommonAds.checkResume = true
        AppOpenManager.getInstance().disableAppResumeWithActivity(MainActivity::class.java)
    }

    private fun rateUs() {
        // Shows RateUsFragment, constructed with false, as a dialog on the activity's fragment
        // manager.
        val rateUsFragment = RateUsFragment(false)
        rateUsFragment.show(requireActivity().supportFragmentManager, "RateUsFragment")
    }

    private fun initView() {
        prefs = PreferenceHelper.customPreference(requireContext(), "rate_me_app")
        requireView().findViewById<RecyclerView>(R.id.rvSetting).layoutManager =
            LinearLayoutManager(context)
        mAdapter = RecyclerViewSetting(context)
        getData()
        requireView().findViewById<RecyclerView>(R.id.rvSetting).adapter = mAdapter

        FirebaseAnalyticCustom.logEvent("setting_view", "")
    }

    /**
     * Reads the flags from the fragment's prefs field and shows RateSuccessDialog, with an empty
     * callback, only when the app is rated and the success-dialog flag is still false; this method
     * does not write that flag.
     */
    private fun showSuccessDialog(prefs: SharedPreferences) {
        if (PreferenceHelper.isRate(this.prefs)) {
            if (!PreferenceHelper.isShowDialogSuccess(this.prefs)) {
                val rateSuccessDialog = RateSuccessDialog {}
                rateSuccessDialog.show(
                    requireActivity().supportFragmentManager,
                    "rate_me_app"
                )
            }
        }
    }

    /**
     * Uses the list without the rate row once rated and the full list otherwise; the click
     * positions in initAction depend on which list is shown.
     */
    private fun getData() {
        if (PreferenceHelper.isRate(prefs)) {
            mAdapter.setDataModelSetting(
                Util.getListItemSettingWithoutRate(
                    requireContext()
                )
            )
        } else {
            mAdapter.setDataModelSetting(
                Util.getListItemSetting(
                    requireContext()
                )
            )
        }

    }

    /**
     * Runs after onStart, so isReload has already been used before it is cleared here; the list
     * refresh and the share re-arm happen on every resume.
     */
    override fun onResume() {
        super.onResume()
        enable = 1
        getData()
        showSuccessDialog(prefs)
        isReload = false
        Log.e("zzzzzz", "onResume: ", )
    }

    private fun loadWebView() {
        Util.pushToScreen(WebViewFragment(), activity as MainActivity)
    }
}
