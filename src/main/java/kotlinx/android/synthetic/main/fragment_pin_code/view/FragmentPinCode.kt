/*
 * View extension properties for layout fragment_pin_code. Each read calls findViewById on the
 * receiver, which searches the receiver and its descendants, so they are read on the inflated root
 * or any view that contains it.
 */
package kotlinx.android.synthetic.main.fragment_pin_code.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import com.alvatec.applock.voicelock.R

// View accessors of layout fragment_pin_code, in place of the retired kotlin-android-extensions plugin.
val View.tbPinCode: CustomActionBar get() = findViewById(R.id.tbPinCode)
/**
 * No caching: each read searches again. A missing id fails Kotlin's non-null check, and a view of
 * another class throws ClassCastException.
 */
val View.contentPinCode: ConstraintLayout get() = findViewById(R.id.contentPinCode)
val View.imgpinlock: ImageView get() = findViewById(R.id.imgpinlock)
val View.imglock: ImageView get() = findViewById(R.id.imglock)
val View.tv_description_create: TextView get() = findViewById(R.id.tv_description_create)
val View.rv_button_pin_lock: RecyclerView get() = findViewById(R.id.rv_button_pin_lock)
val View.tv_pin_1: EditText get() = findViewById(R.id.tv_pin_1)
val View.tv_pin_2: EditText get() = findViewById(R.id.tv_pin_2)
val View.tv_pin_3: EditText get() = findViewById(R.id.tv_pin_3)
val View.tv_pin_4: EditText get() = findViewById(R.id.tv_pin_4)
