/*
 * Lets the user pick a security question from a spinner and type an answer, saving the chosen
 * index and the answer to shared preferences before moving on to AlternativeLockFragment.
 * onCreateView inflates the layout, starts the native ad into fr_ads and registers the system back
 * handler; onViewCreated then runs initView, which fills the question list and adapter, and
 * initAction, which wires the spinner, toolbar and submit button. Submitting shows an interstitial
 * first, and the answer is checked only in its callback. Both back paths finish the activity on
 * first launch and pop the back stack otherwise; the toolbar path reads its flag from answer_data,
 * the system path from on_boarding.
 */
package com.alvatec.applock.voicelock.view

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import com.amazic.ads.callback.InterCallback
import com.amazic.ads.service.AdmobApi
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util
import com.alvatec.applock.voicelock.utils.invisible
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class SecurityQuestionFragment : BaseFragment(), CustomSpinner.OnSpinnerEventsListener {
    private lateinit var adapterSpinner: QuestionAdapter
    private lateinit var prefs: SharedPreferences
    private lateinit var fr_ads: FrameLayout

    /**
     * Empty until initView swaps in the question strings, so the spinner listener can only index
     * into it after initView has run.
     */
    var questionLists: ArrayList<String> = ArrayList()
    private val prefsPinCode by lazy {
        PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock")
    }
    private val prefsPatternPassword by lazy {
        PreferenceHelper.customPreference(
            requireContext(),
            "password_pattern"
        )
    }
    private val prefsTimerPin by lazy {
        PreferenceHelper.customPreference(
            requireContext(),
            "time_pin"
        )
    }
    /**
     * Read by the system back handler; requireContext inside the lazy block means its first access
     * must happen while the fragment is attached.
     */
    private val prefsAccessApp by lazy {
        PreferenceHelper.customPreference(
            requireContext(),
            "on_boarding"
        )
    }
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Needs fr_ads to be assigned first, which is why onCreateView looks up the view before
     * calling this.
     */
    private fun loadNative() {
        AdsUtils.loadNative(
            requireActivity(),
            fr_ads,
            R.layout.ads_native_intro_small_white_background,
            AdmobApi.getInstance().getListIDByName("native_security_question"),
            SharePrefRemote.native_security_question
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_security_question, container, false)

        fr_ads = view.findViewById(R.id.native_ad_view)
        loadNative()
        // Registered against viewLifecycleOwner, so the callback is dropped when this fragment's
        // view is destroyed.
        setOnBackPressed()
        Log.d("CHECK_FRG", "onCreateView: SecurityQuestionFragment")


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initView must run first: it fills questionLists and sets the adapter that the selection
        // listener below indexes into.
        initView()
        initAction()
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

    }


    private fun initAction() {
        // Null only if the fragment is detached; here it is attached, so both preference handles
        // are set.
        val answerPrefs = context?.let {
            PreferenceHelper.customPreference(it, "answer_data")
        }
        val positionPrefs = context?.let {
            PreferenceHelper.customPreference(it, "position_question")
        }
        requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {


                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Stores the index, not the text. Spinner also reports its initial selection
                    // after layout, so index 0 is saved even if the user never touches it.
                    positionPrefs?.let { PreferenceHelper.setPositionAnswer(it, position) }


                    // questionLists holds the R.array.questions strings, so position picks the text of the
                    // row just selected.
                    Toast.makeText(requireContext(), questionLists[position], Toast.LENGTH_LONG).show()
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {

                }
            }
        requireView().findViewById<CustomActionBar>(R.id.tbSecurityfrg)
            .setCustomListener(object : CustomActionBar.CustomActionbarListener {
                override fun back() {

                    // The first-open flag is read from the answer_data preferences, not
                    // on_boarding: true closes the activity, false returns to the previous
                    // fragment.
                    if (PreferenceHelper.getFirstOpenApp(answerPrefs!!)) {
                        requireActivity().finish()
                    } else {
                        parentFragmentManager.popBackStack()
                    }

                }
            })
        // The toolbar's own back button is hidden, so the system back callback is the visible way
        // to leave this screen.
        val btnBack = requireView().findViewById<CustomActionBar>(R.id.tbSecurityfrg).btnBack
        btnBack.invisible()

        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // The answer is read and validated only inside onNextAction, so the interstitial step
            // always comes before validation, even for a blank answer.
            AdsUtils.showInter(
                requireActivity(),
                SharePrefRemote.inter_security_question,
                object : InterCallback() {
                    override fun onNextAction() {
                        super.onNextAction()
                        val answer = requireView().findViewById<EditText>(R.id.tvAnswer)
                            .text.toString()
                        // isBlank rejects both "" and "   ". A non-blank answer is saved exactly
                        // as typed, with no trimming.
                        if (answer.isBlank()) {
                            Toast.makeText(
                                requireContext(),
                                "Please enter valid answer...", Toast.LENGTH_LONG
                            ).show()
                        } else {
                            FirebaseAnalyticCustom.logEventButton("click_submit", "button_submit")
                            answerPrefs?.let { PreferenceHelper.setAnswer(it, answer) }

                            // Cleared before navigating, so the typed answer is not left in the
                            // field if this screen is shown again.
                            requireView().findViewById<EditText>(R.id.tvAnswer).setText("")

                            Util.pushToScreen(AlternativeLockFragment(), activity as MainActivity)

                        }
                    }
                })

            // Logged on every click, right after the ad call and whether or not the answer later
            // passes validation.
            FirebaseAnalyticCustom.logEvent("secu_question_submit_click", "")

        }
    }

    private fun initView() {

        adapterSpinner =
            QuestionAdapter(requireContext())
        // Assigned before the adapter is attached, so the adapter and the selection listener share
        // the same list instance.
        questionLists = resources.getStringArray(R.array.questions).toCollection(ArrayList())

        adapterSpinner.listQuestion = questionLists
        val spinner = requireView().findViewById<Spinner>(R.id.spinner)
        spinner.adapter = adapterSpinner
        // Same on_boarding preferences that prefsAccessApp opens, here used only for the debug log
        // below.
        prefs = PreferenceHelper.customPreference(requireContext(), "on_boarding")

        FirebaseAnalyticCustom.logEvent("secu_question_view", "")
        Log.d("TAG", "initViewssdasdasda: ${PreferenceHelper.getFirstOpenApp(prefs)}")

    }


    override fun onPopupWindowOpened(spinner: Spinner?) {

    }


    override fun onPopupWindowClosed(spinner: Spinner?) {

    }

    // On the first app launch, back closes the activity instead of returning to the previous screen.
    private fun setOnBackPressed() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // On first launch with the callback enabled, it disables itself before
                    // finishing, so another back press is not caught by it. In every other case,
                    // including after it disables itself, it pops the parent back stack.
                    if (isEnabled && PreferenceHelper.getFirstOpenApp(prefsAccessApp)) {
                        isEnabled = false
                        requireActivity().finish()
                    } else {
                        this@SecurityQuestionFragment.parentFragmentManager.popBackStack()
                    }
                }
            }
        )
    }
}
