/*
 * Inflates the third onboarding layout and logs a view event each time the page resumes; it adds
 * no click handling of its own.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom

/**
 * Last onboarding page; leaving it goes through the activity's button.
 */
class OnBoarding3Fragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_on_boarding3, container, false)
    }

    /**
     * Logged on resume rather than on creation, so coming back to this page logs it again.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalyticCustom.logEvent("Onboarding3_view", "")
    }
}
