package com.alvatec.applock.voicelock.utils

import android.content.Context
import android.graphics.Typeface
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.view.dialog.PremiumOptional

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Runs action on a tap, ignoring taps that follow the last handled one within 600 ms. */
fun View.setOnDebounceClickListener(action: () -> Unit) {
    var lastClick = -600L // the first tap always counts
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= 600) {
            lastClick = now
            action()
        }
    }
}

/** One PIN box: its text, its background, and the normal or the error text colour. */
fun EditText.setViewEditText(value: String, background: Int, isCorrect: Boolean, context: Context) {
    setText(value)
    setBackgroundResource(background)
    setTextColor(ContextCompat.getColor(context, if (isCorrect) R.color.color_edit_text_pin_lock else R.color.red))
}

/**
 * Shows text with its label (the part up to the first ':', as in "Note:") in bold. The label is
 * found in the text itself, so it works for every language code.
 */
@Suppress("UNUSED_PARAMETER")
fun setSpannableText(textView: TextView, text: String, codeLanguage: String) {
    val spannable = SpannableString(text)
    val end = text.indexOf(':') + 1
    if (end > 0) spannable.setSpan(StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = spannable
}

fun Fragment.showBottomSheetPremiumOption(onCancel: () -> Unit, onWatch: () -> Unit) {
    PremiumOptional(requireContext(), onCancel, onWatch).show()
}
