/*
 * Bottom-sheet dialog that only inflates the bottomsheet_permission layout; it attaches no
 * listeners or logic.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alvatec.applock.voicelock.R

class BotomSheetFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Tag string for locating this dialog in a FragmentManager; its text differs from the
         * class name.
         */
        const val TAG = "CustomBottomSheetDialogFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_permission, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


}
