/*
 * Shows an About screen whose version label comes from the installed package's version name. It
 * also wires the custom toolbar's back action to pop the fragment back stack once the view exists.
 */
package com.alvatec.applock.voicelock.view

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class AboutFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAction()
    }

    @SuppressLint("SetTextI18n")
    private fun initAction() {
        // Each lookup uses safe calls, so a detached fragment leaves pm and packageName null, and
        // packageInfo becomes null without throwing.
        val pm = activity?.applicationContext?.packageManager
        val packageName = activity?.applicationContext?.packageName
        val packageInfo: PackageInfo? = packageName?.let {
            try {
                // A failed lookup is logged and turned into null rather than crashing the screen.
                pm?.getPackageInfo(it, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        }

        val versionName = packageInfo?.versionName

        // The label is the ver string, a space, then the first five characters of the version, so
        // 1.2.3-beta shows as 1.2.3.
        requireView().findViewById<TextView>(R.id.versionApp).text =
            getString(R.string.ver) + " " + versionName?.substring(0, 5)

        requireView().findViewById<CustomActionBar>(R.id.toolbarAbout)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {
                    // Back removes this screen from the fragment back stack.
                    parentFragmentManager.popBackStack()
                }
            })
    }
}
