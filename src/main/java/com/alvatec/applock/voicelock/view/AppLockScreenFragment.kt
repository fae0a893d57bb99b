/*
 * Shows two lists of launcher apps, one of locked apps and one of all apps, and lets the user lock
 * or unlock apps and choose the lock type that guards them. On every resume, initView reads the
 * installed launcher activities and reconciles them with the lists stored in DataLockApp. The two
 * RecyclerView adapters are then rebuilt from those stored lists, the tab buttons are wired, and
 * the spinner is filled. A tap in either list edits the stored locked list and saves it at once,
 * so DataLockApp is the only state the two tabs share. The chosen lock type is stored as a string
 * under TYPE_LOCK_FOR_LOCK_APP and mapped to spinner positions 0 to 3.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.adapter.LockAppAdapter
import com.alvatec.applock.voicelock.adapter.TypeLockAdapter
import com.alvatec.applock.voicelock.adapter.UnlockAppAdapter
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.model.InfoApp
import com.alvatec.applock.voicelock.sharepreference.DataLockApp
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom

class AppLockScreenFragment : BaseFragment() {
    /**
     * Assigned by initAppsLock on each resume or tab tap. The click callback reads this field when
     * a tap happens, so it always notifies the most recently built adapter.
     */
    lateinit var lockAppAdpater: LockAppAdapter
    lateinit var unlockAppAdpater: UnlockAppAdapter
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var prefs: SharedPreferences? = null
    /**
     * Replaced with the type_security string array each time initSpinner runs.
     */
    private var arrTypeName = arrayListOf<String>()
    private lateinit var adapterSpinner: TypeLockAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("CHECK_FRG", "onCreateView: AppLockScreenFragment")
        return inflater.inflate(R.layout.fragment_app_lock_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView also runs here, so the first display reconciles the stored lists twice: once
        // now and again in onResume.
        prefs = PreferenceHelper.customPreference(requireContext(), "rate_me_app")
        initView()
    }

    private fun isNetworkConnected(): Boolean {
        val cm = requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnected
    }
    private fun initAction() {
        requireView().findViewById<ImageView>(R.id.tvAppLockBack).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }
        // Each tab re-runs initView before rebuilding its adapter, so the list shown reflects apps
        // installed or removed since the last sync.
        requireView().findViewById<TextView>(R.id.tvLockApps).setOnClickListener {
            changeColorButton(0)
            initView()
            initAppsLock()
            requireView().findViewById<RecyclerView>(R.id.rvLockApps).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvUnlockApps).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tvAllApps).setOnClickListener {
            changeColorButton(1)
            initView()
            initAppUnlock()
            requireView().findViewById<RecyclerView>(R.id.rvLockApps).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvUnlockApps).visibility = View.VISIBLE
        }
    }

    /**
     * Position 0 highlights the locked-apps tab. Any other value highlights the all-apps tab, and
     * the other button gets a white background and gray text.
     */
    private fun changeColorButton(position: Int) {
        if (position == 0) {
            requireView().findViewById<TextView>(R.id.tvLockApps).setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(), R.color.white
                )
            )
            requireView().findViewById<TextView>(R.id.tvAllApps).setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(), R.color.gray
                )
            )
            requireView().findViewById<TextView>(R.id.tvLockApps)
                .setBackgroundResource(R.drawable.bg_button_lock)
            requireView().findViewById<TextView>(R.id.tvAllApps).setBackgroundColor(Color.WHITE)
        } else {
            requireView().findViewById<TextView>(R.id.tvLockApps).setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(), R.color.gray
                )
            )
            requireView().findViewById<TextView>(R.id.tvAllApps).setTextColor(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.white
                )
            )
            requireView().findViewById<TextView>(R.id.tvAllApps)
                .setBackgroundResource(R.drawable.bg_button_lock)
            requireView().findViewById<TextView>(R.id.tvLockApps).setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Binds the stored unlocked list, which after initView holds every installed launcher entry,
     * including ones that are also locked.
     */
    private fun initAppUnlock() {
        val listUnlock = DataLockApp.getListUnlock()
        unlockAppAdpater = UnlockAppAdapter(
            requireContext(),
            listUnlock,
            object : UnlockAppAdapter.OnClickControl {
                override fun onClick(item: InfoApp, position: Int) {
                    val listLock = DataLockApp.getListLock()
                    // The app is taken from the adapter's list by position rather than from item.
                    // Matching is on both package name and label, because one package can expose
                    // several launcher entries.
                    val app = listUnlock[position]
                    // Toggle the tapped app in the locked list
                    if (listLock.any { it.packageName == app.packageName && it.appName == app.appName }) {
                        listLock.removeAll { it.packageName == app.packageName && it.appName == app.appName }
                    } else {
                        listLock.add(app)
                    }

                    // Only the locked list is saved, and the unlocked list is left as it is.
                    // notifyItemChanged asks the RecyclerView to rebind just that row.
                    DataLockApp.saveListLock(listLock)
                    unlockAppAdpater.notifyItemChanged(position)
                    Log.i(
                        "TAGGGGG",
                        "${DataLockApp.getListLock().size} ${DataLockApp.getListUnlock().size} ${DataLockApp.getListAll().size}"
                    )
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvUnlockApps).adapter = unlockAppAdpater
    }

    /**
     * Each tap on a locked row removes that entry from the list handed to the adapter, saves the
     * shortened list, and signals the removal at the same position.
     */
    private fun initAppsLock() {
        val listLock = DataLockApp.getListLock()
        lockAppAdpater = LockAppAdapter(
            requireContext(),
            listLock,
            object : LockAppAdapter.OnClickControl {
                override fun onClick(item: InfoApp, position: Int) {
                    listLock.removeAt(position)
                    DataLockApp.saveListLock(listLock)
                    lockAppAdpater.notifyItemRemoved(position)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvLockApps).adapter = lockAppAdpater
    }

    /**
     * Syncs DataLockApp with the apps installed right now. The full list is always saved first,
     * and then one of three branches may rewrite the locked and unlocked lists.
     */
    private fun initView() {
        val listAll = listALlApp
        DataLockApp.saveListAll(listAll)
        // First run, with both lists empty: every installed app starts out unlocked.
        if (DataLockApp.getListLock().size == 0 && DataLockApp.getListUnlock().size == 0) {
            DataLockApp.saveListUnlock(listAll)
            Log.i("TAG", "initView: 1")
        } else if (DataLockApp.getListLock().size == 0 && DataLockApp.getListUnlock().size > 0) {
            Log.i("TAG", "initView: 3")
            DataLockApp.clear("LIST_APP_UNLOCK")
            DataLockApp.saveListUnlock(listAll)
        } else if (DataLockApp.getListLock().size > 0 && DataLockApp.getListUnlock().size > 0) {
            Log.i("TAG", "initView: 4")
            val listLocksShare = DataLockApp.getListLock()
            val listUnlockShare = DataLockApp.getListUnlock()
            // Sync the stored lists with the apps currently installed
            removeMissingElements(listLocksShare, listAll)
            removeMissingElements(listUnlockShare, listAll)
            // Only the unlocked list gains newly installed apps. A new app is never locked
            // automatically, for example locked [A], unlocked [A,B], installed [A,B,C] gives
            // locked [A] and unlocked [A,B,C].
            addMissingElements(listUnlockShare, listAll)
            DataLockApp.saveListLock(listLocksShare)
            DataLockApp.saveListUnlock(listUnlockShare)
            FirebaseAnalyticCustom.logEvent("app_lock_locked_view", "")
        }
    }

    /**
     * Appends each entry of list that has no match in items, comparing package name and label. For
     * example, items [A] and list [A,B] gives [A,B]. Duplicates already in items are kept.
     */
    fun addMissingElements(items: MutableList<InfoApp>, list: List<InfoApp>) {
        for (app in list) {
            if (!items.any { it.packageName == app.packageName && it.appName == app.appName }) {
                items.add(app)
            }
        }
    }
    /**
     * Like addMissingElements, but membership is checked against lists while additions go to
     * items, so an entry already in items can be added again.
     */
    fun addMissingElementsOther(items: MutableList<InfoApp>, list: List<InfoApp>, lists: MutableList<InfoApp>) {
        for (app in list) {
            if (!lists.any { it.packageName == app.packageName && it.appName == app.appName }) {
                items.add(app)
            }
        }
    }
    /**
     * Drops every entry of items that has no match in list, for example items [A,X] and list [A,B]
     * gives [A]. The iterator's remove is used so the list can shrink while it is being walked.
     */
    fun removeMissingElements(items: MutableList<InfoApp>, list: List<InfoApp>) {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (!list.any { it.packageName == item.packageName && it.appName == item.appName }) {
                iterator.remove()
            }
        }
    }
    /**
     * The inverse of removeMissingElements: it keeps only entries of items that have no match in
     * list, for example items [A,B] and list [B] gives [A].
     */
    fun removeDuplicateElements(items: MutableList<InfoApp>, list: List<InfoApp>) {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (list.any { it.packageName == item.packageName && it.appName == item.appName }) {
                iterator.remove()
            }
        }
    }

    /**
     * Recomputed on every read, so each call queries the PackageManager afresh and returns a new
     * list.
     */
    private val listALlApp: List<InfoApp>
        get() {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val pm = requireContext().packageManager
            // Matches every activity that declares MAIN with LAUNCHER. A package with several such
            // activities yields one InfoApp per activity.
            val listResolveInfo: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
            val list : MutableList<InfoApp> = mutableListOf()
            for (i in listResolveInfo.indices) {
                val appName =
                    listResolveInfo[i].activityInfo.loadLabel(requireContext().packageManager)
                        .toString()
                val packageName = listResolveInfo[i].activityInfo.packageName
                // Stores the application's icon resource id, not a loaded drawable.
                val icon = listResolveInfo[i].activityInfo.applicationInfo.icon
                val app = InfoApp(packageName, appName, icon)
                list.add(app)
            }
            // Leaves out this app's own package, so it never appears in either list.
            list.removeAll { it.packageName == "com.alvatec.applock.voicelock" }
            return list
        }

    /**
     * Fills the spinner from the type_security array, restores the stored lock type, and only then
     * attaches the listener that saves later choices.
     */
    private fun initSpinner() {
        adapterSpinner = TypeLockAdapter(requireContext())
        arrTypeName = resources.getStringArray(R.array.type_security).toCollection(arrayListOf())
        adapterSpinner.listTypeLock = arrTypeName
        requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type).adapter =
            adapterSpinner
        // With no stored type, orderTypeLock picks the first type that is set up. An unrecognised
        // stored string leaves the spinner's selection unchanged.
        if (DataLockApp.getString("TYPE_LOCK_FOR_LOCK_APP") == "") {
            orderTypeLock()
        } else {
            when (DataLockApp.getString("TYPE_LOCK_FOR_LOCK_APP")) {
                "VOICE_LOCK" -> {
                    requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                        .setSelection(0)
                }

                "PIN_LOCK" -> {
                    requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                        .setSelection(1)
                }

                "PATTERN_LOCK" -> {
                    requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                        .setSelection(2)
                }

                "CURRENT_TIME_LOCK" -> {
                    requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                        .setSelection(3)
                }
            }
        }
        requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The selected row's tag decides the outcome. "false" shows a toast and falls
                    // back to orderTypeLock. "true" saves the type. Any other tag, including the
                    // "null" produced when view is null, does nothing.
                    val isClickable = view?.tag.toString()
                    if (isClickable == "false") {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.alert_when_choose_type),
                            Toast.LENGTH_SHORT
                        ).show()
                        orderTypeLock()
                    } else if (isClickable == "true") {
                        // Positions 0 to 2 map to voice, PIN and pattern. Every other position is
                        // stored as CURRENT_TIME_LOCK.
                        when (position) {
                            0 -> {
                                DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "VOICE_LOCK")
                            }

                            1 -> {
                                DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "PIN_LOCK")
                            }

                            2 -> {
                                DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "PATTERN_LOCK")
                            }

                            else -> {
                                DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "CURRENT_TIME_LOCK")
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    private fun orderTypeLock() {
        // Each lock type's setup state is read from its own preference file. If none of the four
        // is set up, neither the selection nor the stored key changes. For example, with PIN and
        // pattern both set up, position 2 is selected first, then position 1, and PIN_LOCK is what
        // remains saved.
        val mSharedPreferencesVoiceInfo =
            PreferenceHelper.customPreference(requireContext(), "Input_data")
        val mSharedPreferencesPin =
            PreferenceHelper.customPreference(requireContext(), "Input_data_pin_lock")
        val mSharedPreferencesPattern =
            PreferenceHelper.customPreference(requireContext(), "password_pattern")
        val mSharedPreferencesCurrentTime =
            PreferenceHelper.customPreference(requireContext(), "time_pin")
        // Indexes run from 3 down to 0, so the lowest-index type that is set up gets its
        // setSelection call and its stored key last, and that selection stands.
        for (i in 3 downTo 0) {
            when (i) {
                0 -> {
                    if (PreferenceHelper.isSetupVoiceLock(mSharedPreferencesVoiceInfo)) {
                        requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                            .setSelection(i)
                        DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "VOICE_LOCK")
                    }
                }

                1 -> {
                    if (PreferenceHelper.isSetupPinLock(mSharedPreferencesPin)) {
                        requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                            .setSelection(i)
                        DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "PIN_LOCK")
                    }
                }

                2 -> {
                    if (PreferenceHelper.isSetupPatternLock(mSharedPreferencesPattern)) {
                        requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                            .setSelection(i)
                        DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "PATTERN_LOCK")
                    }
                }

                3 -> {
                    if (PreferenceHelper.isSetTimerPin(mSharedPreferencesCurrentTime)) {
                        requireView().findViewById<CustomSpinner>(R.id.spinner_lock_type)
                            .setSelection(i)
                        DataLockApp.save("TYPE_LOCK_FOR_LOCK_APP", "CURRENT_TIME_LOCK")
                    }
                }
            }
        }
    }

    /**
     * Order matters here: initView must reconcile the stored lists before the two adapters read
     * them. Running this on every resume picks up apps installed or removed while the fragment was
     * away.
     */
    override fun onResume() {
        super.onResume()
        initView()
        initAppUnlock()
        initAppsLock()
        initAction()
        initSpinner()
    }
}
