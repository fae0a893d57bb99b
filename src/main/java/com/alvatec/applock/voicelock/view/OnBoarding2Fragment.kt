package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom

/**
 * Second onboarding page. A tap on the page calls onClose, which moves the pager to the next page.
 */
class OnBoarding2Fragment(private val onClose: () -> Unit = {}) : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_on_boarding2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {
            FirebaseAnalyticCustom.logEvent("onboarding2_next_click", "")
            onClose()
        }
    }

    override fun onResume() {
        super.onResume()
        // ViewPager2 resumes only the page on screen.
        FirebaseAnalyticCustom.logEvent("Onboarding2_view", "")
    }
}
