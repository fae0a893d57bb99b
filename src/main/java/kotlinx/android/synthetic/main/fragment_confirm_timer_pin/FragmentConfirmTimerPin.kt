/*
 * Each property runs requireView().findViewById on every read, with no caching. A read therefore
 * throws IllegalStateException whenever the fragment has no view, for example before onCreateView
 * or after onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_confirm_timer_pin

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alvatec.applock.voicelock.view.custom.CustomActionBar
import com.alvatec.applock.voicelock.R

// View accessors of layout fragment_confirm_timer_pin, in place of the retired kotlin-android-extensions plugin.
val Fragment.tbConfirmTimerPin: CustomActionBar get() = requireView().findViewById(R.id.tbConfirmTimerPin)
/**
 * If the id is not in the current view, the platform-typed null fails Kotlin's non-null check on
 * read. A view of another class throws ClassCastException.
 */
val Fragment.content_current_time: ConstraintLayout get() = requireView().findViewById(R.id.content_current_time)
val Fragment.imgpinlock: ImageView get() = requireView().findViewById(R.id.imgpinlock)
val Fragment.imglock: ImageView get() = requireView().findViewById(R.id.imglock)
val Fragment.tv_description_create: TextView get() = requireView().findViewById(R.id.tv_description_create)
val Fragment.rv_button_pin_lock: RecyclerView get() = requireView().findViewById(R.id.rv_button_pin_lock)
val Fragment.tv_pin_1: EditText get() = requireView().findViewById(R.id.tv_pin_1)
val Fragment.tv_pin_2: EditText get() = requireView().findViewById(R.id.tv_pin_2)
val Fragment.tv_pin_3: EditText get() = requireView().findViewById(R.id.tv_pin_3)
val Fragment.tv_pin_4: EditText get() = requireView().findViewById(R.id.tv_pin_4)
