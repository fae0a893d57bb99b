/*
 * View extension properties for layout window_pin_lock. Each is looked up with findViewById on the
 * receiver at every access, so they work from the window's root view or any view that contains the
 * ids.
 */
package kotlinx.android.synthetic.main.window_pin_lock.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import com.alvatec.applock.voicelock.R

// View accessors of layout window_pin_lock, in place of the retired kotlin-android-extensions plugin.
val View.action_bar: CustomActionBar get() = findViewById(R.id.action_bar)
val View.contentPinCodeWindow: ConstraintLayout get() = findViewById(R.id.contentPinCodeWindow)
val View.iv_pin_lock: ImageView get() = findViewById(R.id.iv_pin_lock)
val View.imVPinlockConfirmChangeWindow: ImageView get() = findViewById(R.id.imVPinlockConfirmChangeWindow)
/**
 * tv_description_create, the keypad and the digit names also exist as View properties in the
 * fragment_pin_code package. Importing both packages into one file makes these names ambiguous.
 */
val View.tv_description_create: TextView get() = findViewById(R.id.tv_description_create)
val View.rv_button_pin_lock: RecyclerView get() = findViewById(R.id.rv_button_pin_lock)
val View.tv_pin_1: EditText get() = findViewById(R.id.tv_pin_1)
val View.tv_pin_2: EditText get() = findViewById(R.id.tv_pin_2)
val View.tv_pin_3: EditText get() = findViewById(R.id.tv_pin_3)
val View.tv_pin_4: EditText get() = findViewById(R.id.tv_pin_4)
