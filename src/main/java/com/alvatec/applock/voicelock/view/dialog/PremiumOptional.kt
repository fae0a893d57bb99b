/*
 * Shows a dialog with cancel and watch buttons; each one closes the dialog and then runs the
 * callback given for it at construction.
 */
package com.alvatec.applock.voicelock.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.alvatec.applock.voicelock.R

class PremiumOptional(
    context: Context,
    private val onCancel: () -> Unit,
    private val onWatch: () -> Unit
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.premium_option_bottom_sheet)
        initView()
    }

    /**
     * Must run after setContentView, since both lookups search the inflated layout.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.btnCancel).setOnClickListener {
            dismiss()
            onCancel.invoke()
        }
        findViewById<ImageView>(R.id.btnWatch).setOnClickListener {
            dismiss()
            onWatch.invoke()
        }
    }
}
