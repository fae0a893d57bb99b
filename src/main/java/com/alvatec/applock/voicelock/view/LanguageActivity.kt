/*
 * Shows the language picker: a list of languages with the current one moved to the top, plus a
 * native ad. The current code comes from the system locale until the first-set flag in
 * "data_language_app" is cleared, and from the stored code after that. Tapping a row stores its
 * code at once, so the check button only clears that flag and moves on to OnboardActivity. The
 * "on_boarding" preferences decide whether a default is written back during setup.
 */
package com.alvatec.applock.voicelock.view

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.AdsConsentManager
import com.amazic.ads.util.AppOpenManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.remote_config.SharePrefRemote
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.AdsUtils
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.Util

class LanguageActivity : AppCompatActivity() {
    private lateinit var prefs: SharedPreferences
    private lateinit var mAdapter: RecyclerViewLanguage
    private lateinit var codeLanguageDefault: String
    private lateinit var prefsAccessApp: SharedPreferences
    private var firebaseAnalytics: FirebaseAnalytics? = null


    /**
     * Both preference files must be opened before initView and initAction, which read them;
     * initView must also run before initAction, because initAction uses the adapter that initView
     * creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferenceHelper.customPreference(this, "data_language_app")
        prefsAccessApp = PreferenceHelper.customPreference(this, "on_boarding")
        setContentView(R.layout.activity_language)
        initView()
        initAction()
        loadNative()
        FirebaseAnalyticCustom.logEvent("language_fo_open", "")


    }

    private fun initAction() {
        Log.d("TAG", "initAction1: " + PreferenceHelper.getCodeLanguage(prefs))
        // The callback gets the tapped row's position, so the code is looked up in the adapter's
        // current list, whose order initView has already changed.
        mAdapter.setOnItemClicked {
            PreferenceHelper.setCodeLanguage(prefs, mAdapter.dataModelSetting[it].code)
        }

        findViewById<ImageView>(R.id.check).setOnClickListener {
            // Clearing this flag makes later visits use the stored code instead of the system
            // locale.
            PreferenceHelper.setFirstSetLanguage(prefs, false)
            startActivity(Intent(this, OnboardActivity::class.java))
            // Finishing the activity keeps it off the back stack once the user moves on to
            // onboarding.
            finish()
            FirebaseAnalyticCustom.logEvent("language_fo_save_click", "")
        }
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.rvLanguage).layoutManager = LinearLayoutManager(this)
        mAdapter = RecyclerViewLanguage(this)

        val flagLanguage =
            resources.obtainTypedArray(R.array.list_flag_language_fragment)


        val listItemLangue = Util.getListItemLanguage(this, flagLanguage)


        codeLanguageDefault = if (PreferenceHelper.getFirstSetLanguage(prefs)) {
            // Uses the language of the system's first locale, for example "en" or "in".
            Resources.getSystem().configuration.locales[0].language
        } else {
            // The stored code is assumed present here; a null value would throw.
            PreferenceHelper.getCodeLanguage(prefs)!!
        }
        // The system code "in" is matched against the list's "su" entry
        if (codeLanguageDefault == "in") {
            codeLanguageDefault = "su"
        }
        // Move the current language to the top of the list
        var language = listItemLangue.firstOrNull { it.code == codeLanguageDefault }
        language?.let {
            listItemLangue.remove(it)
            listItemLangue.add(0, it)
        }

        // When no entry matches, the fallback "en" is stored only under the first-open flag, and
        // no row is moved to the top.
        if (language == null) {
            if (PreferenceHelper.getFirstOpenApp(prefsAccessApp)) {
                codeLanguageDefault = "en"
                PreferenceHelper.setCodeLanguage(prefs, codeLanguageDefault)
            }
        }

        // This holds exactly when a match was found above, because the list was searched with this
        // same code. For example, system "in" becomes "su", the "su" row moves to position 0, and
        // "su" is stored.
        if (language?.code == codeLanguageDefault) {
            if (PreferenceHelper.getFirstOpenApp(prefsAccessApp)) {
                PreferenceHelper.setCodeLanguage(prefs, codeLanguageDefault)
            }
        }



        val itemDecorationSpace = resources.getDimensionPixelSize(R.dimen.size_10)
        findViewById<RecyclerView>(R.id.rvLanguage).addItemDecoration(SpacesItemDecoration(itemDecorationSpace))
        mAdapter.dataModelSetting = listItemLangue
        findViewById<RecyclerView>(R.id.rvLanguage).adapter = mAdapter

    }

    var onClose: (() -> Unit)? = null


    private fun loadNative() {
        AdsUtils.loadNative(
            this,
            findViewById(R.id.native_ad_view_language),
            R.layout.ads_native_language_start,
            AdmobApi.getInstance().listIDNativeLanguage,
            SharePrefRemote.native_lang
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. App-open ads on resume are turned on for this activity only when
        // the remote flag and the consent result are both true; otherwise they are turned off.
        if (SharePrefRemote.get_config(this, SharePrefRemote.appopen_resume) && AdsConsentManager.getConsentResult(
                this
            )
        ) {
            Log.d("zzzzz", "enable ${javaClass.simpleName}")
            AppOpenManager.getInstance().enableAppResumeWithActivity(javaClass)
        } else {
            Log.d("zzzzz", "disable ${javaClass.simpleName}")
            AppOpenManager.getInstance().disableAppResumeWithActivity(javaClass)
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val decorView = window.decorView
            // Hides the navigation bar in sticky immersive mode. It is set again each time the
            // window regains focus.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }


}
