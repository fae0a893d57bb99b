/*
 * Lists languages with the current one moved to the top and saves the tapped entry's code to its
 * own preferences file. On leaving, it restarts the lock services and relaunches MainActivity.
 * onCreateView registers the system back handler. onViewCreated builds the list before wiring
 * clicks, because initAction reads the adapter that initView creates. The toolbar back button and
 * the system back press both end in backToolBar.
 */
package com.alvatec.applock.voicelock.view.language

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.service.LockAppService
import com.alvatec.applock.voicelock.service.VoiceLockService
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class LanguageFragment : BaseFragment() {
    private lateinit var prefs: SharedPreferences
    private lateinit var mAdapter: LanguageSettingAdapter
    private lateinit var codeLanguageDefault: String
    var onClose: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setOnBackPressed()
        return inflater.inflate(R.layout.fragment_language2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAction()
    }

    private fun initAction() {
        // A tap only stores the code; nothing is restarted until the user goes back.
        mAdapter.onItemClicked = { position ->
            PreferenceHelper.setCodeLanguage(prefs, mAdapter.dataModelSetting[position].code)
        }
        requireView().findViewById<CustomActionBar>(R.id.toolbarAlternativeLockHome).setCustomListener(object : CustomActionBar.CustomActionbarListener{
            override fun back() {
                backToolBar()
            }

        })
    }

    /**
     * The stop and the start each need API 23 or higher and overlay permission; without them this
     * does nothing. restartService follows the same pattern for VoiceLockService.
     */
    private fun reStartLockAppService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(requireContext())) {
            requireContext().stopService(
                Intent(
                    activity?.baseContext,
                    LockAppService::class.java
                )
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(requireContext())) {
            requireContext().startService(
                Intent(
                    activity?.baseContext,
                    LockAppService::class.java
                )
            )
        }
    }

    private fun restartService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(requireContext())) {
            requireContext().stopService(
                Intent(
                    activity?.baseContext,
                    VoiceLockService::class.java
                )
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(requireContext())) {
            requireContext().startService(
                Intent(
                    activity?.baseContext,
                    VoiceLockService::class.java
                )
            )
        }
    }

    private fun initView() {
        val context = requireContext()
        prefs = PreferenceHelper.customPreference(context, "data_language_app")
        requireView().findViewById<RecyclerView>(R.id.rvLanguage).setLayoutManager(
            LinearLayoutManager(
                context
            )
        )
        mAdapter = LanguageSettingAdapter(context)
        val imgFlag: TypedArray = resources.obtainTypedArray(R.array.list_flag_language_fragment_2)
        val dataItem = Util.getListItemLanguage(context, imgFlag)
        // On first setup, the first locale of the system configuration is used. After that a
        // stored code is required, and the !! throws if none was saved.
        codeLanguageDefault = if (PreferenceHelper.getFirstSetLanguage(prefs)) {
            Resources.getSystem().configuration.locales[0].language
        } else {
            PreferenceHelper.getCodeLanguage(prefs)!!
        }
        // A code of "in" is rewritten to "su" before matching, so with a system language of "in"
        // the entry whose code is "su" moves to the top.
        if (codeLanguageDefault == "in") codeLanguageDefault = "su"
        // Moves the first entry with a matching code to index 0, so [en, fr, su] with "su" becomes
        // [su, en, fr]. With no match, the order stays as loaded.
        dataItem.find {
            it.code == codeLanguageDefault
        }?.let {
            dataItem.remove(it)
            dataItem.add(0, it)
        }
        mAdapter.dataModelSetting = dataItem
        requireView().findViewById<RecyclerView>(R.id.rvLanguage).adapter = mAdapter
    }

    private fun backToolBar() {
        // Supplied by whoever opened this fragment; only the value "SETTING_FRAGMENT" changes the
        // relaunch below.
        val data = arguments?.getString("KEY_FRAGMENT")
        val voiceLockServiceIntent = Intent(activity?.baseContext, VoiceLockService::class.java)
        // stopService returns true only if the service was running. A stopped service therefore
        // stays stopped, while a running one goes through restartService. There the second stop
        // finds nothing, and the start brings it back if the API and overlay checks pass.
        val voiceLockServiceStopped = requireContext().stopService(voiceLockServiceIntent)
        if (voiceLockServiceStopped) restartService()
        val lockAppServiceIntent = Intent(activity?.baseContext, LockAppService::class.java)
        val lockAppServiceStopped = requireContext().stopService(lockAppServiceIntent)
        if (lockAppServiceStopped) reStartLockAppService()
        val intent = Intent(context, MainActivity::class.java)
        // Both branches use the same flags, which clear the existing task. They differ only in the
        // extra that forwards "SETTING_FRAGMENT" to MainActivity.
        if (data == "SETTING_FRAGMENT") {
            val args = Bundle()
            args.putString("KEY_FRAGMENT", "SETTING_FRAGMENT")
            intent.putExtras(args)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            requireContext().startActivity(intent)
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            requireContext().startActivity(intent)
        }
    }

    private fun setOnBackPressed() {
        // Tied to the view's lifecycle, so the callback goes with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disabling after the first run means a later back press skips this callback and
                // reaches the next handler instead of relaunching again.
                if (isEnabled) {
                    backToolBar()
                    isEnabled = false
                }
            }
        })
    }
}
