package com.alvatec.applock.voicelock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * First onboarding page. A tap on the page calls onClose, which moves the pager to the next page;
 * the default lets the fragment be re-created without a callback.
 */
class OnBoarding1Fragment(private val onClose: () -> Unit = {}) : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_on_boarding1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener {
            onClose()
        }
    }
}
