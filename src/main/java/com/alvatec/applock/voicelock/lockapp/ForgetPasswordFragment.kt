/*
 * Recovery screen where the user picks a security question from a spinner and types its answer,
 * then both are checked against values kept in preferences. onCreateView inflates the layout and
 * keeps it in parentView. onViewCreated then looks up widgets, fills the spinner from the
 * questions string array and wires the listeners, so every step depends on that view. On a match,
 * the KEY_PIN argument picks the next screen pushed through Util.pushToScreen, or else
 * LockAppActivity is closed. A mismatch or a blank answer only shows a toast.
 */
package com.alvatec.applock.voicelock.lockapp

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.invisible
import com.alvatec.applock.voicelock.view.CreateVoiceLockFragment
import com.alvatec.applock.voicelock.view.PatternLockFragment
import com.alvatec.applock.voicelock.view.PinCodeFragment
import com.alvatec.applock.voicelock.view.QuestionAdapter
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class ForgetPasswordFragment : Fragment() {
    private lateinit var adapterSpinnerFW: QuestionAdapter
    /**
     * Index of the question now shown in the spinner. It starts at 0 and the selection listener
     * overwrites it, and the submit click compares the stored question position against it.
     */
    private var mPosition: Int? = 0
    /**
     * Holds the same list, in the same order, that the spinner adapter receives, so a spinner
     * position indexes the matching question text here.
     */
    private var questionListsFW: ArrayList<String> = ArrayList()
    private lateinit var parentView: View
    private lateinit var etYourAnswer: EditText
    private lateinit var btnSubmit: TextView
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Runs after onCreateView, so parentView and requireView() both return the inflated layout
     * that the three init steps search.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponentView()
        initView()
        initAction()
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parentView = inflater.inflate(R.layout.fragment_forget_password, container, false)
        return parentView
    }

    private fun initComponentView() {
        etYourAnswer = parentView.findViewById(R.id.tvAnswerFW)
        btnSubmit = parentView.findViewById(R.id.btnSubmitFW)
    }

    private fun initView() {
        adapterSpinnerFW = QuestionAdapter(requireContext())
        // The spread copies the string array into a mutable list. Its order sets the spinner
        // positions that are later compared with the saved position.
        questionListsFW =
            ArrayList(listOf(*resources.getStringArray(R.array.questions)))

        adapterSpinnerFW.listQuestion = questionListsFW
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerFW).adapter = adapterSpinnerFW
        requireView().findViewById<CustomActionBar>(R.id.action_bar_forgetPW).btnBack.invisible()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun initAction() {
        // The saved answer and the saved question index are kept in two separate preference files.
        // Both handles are captured by the submit listener below.
        val sharedPref = PreferenceHelper.customPreference(requireContext(), "answer_data")
        val pref = PreferenceHelper.customPreference(requireContext(), "position_question")
        requireView().findViewById<AppCompatSpinner>(R.id.spinnerFW).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    mPosition = position
                    // The index is valid because the adapter received this same list in initView.
                    Toast.makeText(requireContext(), questionListsFW[position], Toast.LENGTH_LONG)
                        .show()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        requireView().findViewById<TextView>(R.id.btnSubmitFW).setOnClickListener {
            // The typed text must equal the stored answer exactly, since == compares the whole
            // strings. For example, stored "Paris" against typed "paris" or "Paris " gives the
            // incorrect-answer toast. Empty or whitespace-only input is stopped earlier by
            // isNotBlank.
            val checkAnswer = requireView().findViewById<EditText>(R.id.tvAnswerFW).text.toString()
            if (checkAnswer.isNotBlank()) {
                if (checkAnswer == PreferenceHelper.getAnswer(sharedPref)) {
                    // Both checks must pass. The right answer typed while the spinner shows
                    // position 2 still fails if position 1 was saved.
                    if (PreferenceHelper.getPositionAnswer(pref) == mPosition) {
                        // The answer field is cleared before leaving the screen, so the text is
                        // gone if the user comes back to this fragment.
                        requireView().findViewById<EditText>(R.id.tvAnswerFW).setText("")
                        FirebaseAnalyticCustom.logEventButton("click_submit", "button_submit")
                        // With the key missing, getString returns the default ""; with no
                        // arguments at all, the safe call gives null. Both fall to else. The three
                        // FORWARD_ branches need a MainActivity host and the else branch needs a
                        // LockAppActivity host, because any other host makes the cast throw
                        // ClassCastException.
                        when (arguments?.getString("KEY_PIN", "")) {
                            "FORWARD_PATTERN_LOCK" -> Util.pushToScreen(
                                PatternLockFragment(),
                                activity as MainActivity,
                                "KEY_PIN",
                                "FORWARD_PATTERN_LOCK"
                            )
                            "FORWARD_VOICE_LOCK" -> {
                                // Unlike the pattern and PIN branches, this one passes no KEY_PIN
                                // argument to the next fragment.
                                Util.pushToScreen(CreateVoiceLockFragment(), activity as MainActivity)
                            }
                            "FORWARD_PIN_LOCK" -> {
                                Util.pushToScreen(
                                    PinCodeFragment(),
                                    activity as MainActivity,
                                    "KEY_PIN",
                                    "FORWARD_PIN_LOCK"
                                )
                            }
                            else -> {
                                (activity as LockAppActivity).closeLockAppActivity()
                            }
                        }
                    } else {
                        // Shows the same message as a wrong answer, so the user is not told which
                        // of the two checks failed.
                        Toast.makeText(
                            requireContext(),
                            "Your answer is incorrect. Please enter the correct answer!!",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        "Your answer is incorrect. Please enter the correct answer!!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    "Please enter valid answer...",
                    Toast.LENGTH_LONG
                ).show()
            }

            // Both logs run after every click, whatever the outcome of the checks.
            Log.d("TAG", "lock app: answer checked")
            Log.d("TAG", "lock app: $mPosition ${PreferenceHelper.getPositionAnswer(pref)}")
        }

        requireView().findViewById<CustomActionBar>(R.id.action_bar_forgetPW)
            .setCustomListener(object :
                CustomActionBar.CustomActionbarListener {
                override fun back() {
                    // Pops this fragment's parent back stack, which returns to whichever screen
                    // pushed this one.
                    parentFragmentManager.popBackStack()
                }
            })
    }
}
