/*
 * Builds a toolbar view from an inflated layout that holds a back button and a title, and lets
 * callers restyle it through properties or XML attributes. The constructor inflates the layout,
 * finds the children, wires the back button and only then applies XML attributes, so the children
 * exist before they are styled. Each property setter pushes its value onto a child view. The XML
 * path writes to the views directly, so apart from title the backing fields keep their defaults.
 */
package com.alvatec.applock.voicelock.view.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.utils.setOnDebounceClickListener

class CustomActionBar : ConstraintLayout {

    private val inflater: LayoutInflater
    private val bindingView: View
    /**
     * Set through setCustomListener. Until then a back click reads it uninitialized, and the
     * exception that follows is caught and logged below.
     */
    private lateinit var customListener: CustomActionbarListener

    fun setCustomListener(listener: CustomActionbarListener) {
        customListener = listener
    }

    val btnBack: ImageView
    val tvTitle: TextView
    private val customBar: ConstraintLayout
    /**
     * Assigned only when attributes are passed and recycled at the end of that branch, so it may
     * be read only there.
     */
    private lateinit var typedArray: TypedArray

    /**
     * The initializer does not run the setter, so the text view is not touched by it. The
     * constructor's else branch copies the value across when no attributes are given.
     */
    var title: String = context.getString(R.string.app_name)
        set(value) {
            tvTitle.text = value
            invalidate()
            field = value
        }

    @DrawableRes
    var colorBackground: Int = R.drawable.bg_custom_action_bar
        set(value) {
            customBar.background = AppCompatResources.getDrawable(context, value)
            field = value
            invalidate()
        }

    @ColorRes
    var colorTintButton: Int = R.color.white
        set(value) {
            btnBack.setColorFilter(ContextCompat.getColor(context, value))
            field = value
            invalidate()
        }

    @ColorRes
    var colorTitle: Int = R.color.white
        set(value) {
            tvTitle.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    value,
                    context.theme
                )
            )
            field = value
            invalidate()
        }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflater = LayoutInflater.from(context)
        bindingView = inflater.inflate(R.layout.custom_action_bar, this, true)
        btnBack = bindingView.findViewById(R.id.btn_back)
        tvTitle = bindingView.findViewById(R.id.tv_title)
        customBar = bindingView.findViewById(R.id.custom_action_bar)
        btnBack.setOnDebounceClickListener {
            try {
                customListener.back()
            } catch (exception: Exception) {
                Log.e("CustomAction", "Add action for button back", exception)
            }
        }
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomActionBar
            )
            // Going through the title setter keeps the field and the text view in step. A null
            // string falls back to the app name.
            setValueFromAttrs(R.styleable.CustomActionBar_textTitle) {
                title = typedArray.getString(R.styleable.CustomActionBar_textTitle)
                    ?: context.getString(R.string.app_name)
            }
            // Applied straight to the view, so colorBackground still reports its default resource
            // afterwards; the tint and title color below behave the same way.
            setValueFromAttrs(R.styleable.CustomActionBar_colorBackground) {
                customBar.background = typedArray.getDrawable(R.styleable.CustomActionBar_colorBackground)
            }
            setValueFromAttrs(R.styleable.CustomActionBar_colorTintButton) {
                btnBack.setColorFilter(typedArray.getColor(R.styleable.CustomActionBar_colorTintButton, -1))
            }
            setValueFromAttrs(R.styleable.CustomActionBar_colorTitle) {
                tvTitle.setTextColor(typedArray.getColor(R.styleable.CustomActionBar_colorTitle, -1))
            }
            // After recycling, the array must not be read, which is why setValueFromAttrs is
            // called only above.
            typedArray.recycle()
        } else {
            tvTitle.text = title
        }
    }

    /**
     * Runs the action only when the attribute was set in XML, so unset attributes keep the
     * layout's own styling.
     */
    private fun setValueFromAttrs(index: Int, action: () -> Unit) {
        if (typedArray.hasValue(index)) {
            action()
        }
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    interface CustomActionbarListener {
        fun back()
    }
}
