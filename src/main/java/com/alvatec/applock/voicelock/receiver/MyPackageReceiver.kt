/*
 * Keeps the stored lock and unlock app lists in step with installed launcher apps when a package
 * is added or removed. Both broadcasts go to initListApp. It rebuilds the full app list from the
 * package manager and saves it through DataLockApp, then reconciles the stored lists. If nothing
 * is locked, the unlock list becomes the full list. Otherwise uninstalled apps are pruned from
 * both lists and new apps are appended as unlocked. The list helpers treat two apps as equal only
 * when both package name and app name match.
 */
package com.alvatec.applock.voicelock.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alvatec.applock.voicelock.model.InfoApp
import com.alvatec.applock.voicelock.sharepreference.DataLockApp

class MyPackageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            if (Intent.ACTION_PACKAGE_ADDED == it.action) {
                initListApp(context)
            } else if (Intent.ACTION_PACKAGE_REMOVED == it.action) {
                initListApp(context)
            }
        }
    }

    fun initListApp(context: Context?) {
        // The non-null assertion throws if the broadcast arrives without a context.
        val listAll = getListALlApp(context!!)
        DataLockApp.saveListAll(listAll)


        // First run, with both lists empty: every app starts unlocked.
        if (DataLockApp.getListLock().size == 0 && DataLockApp.getListUnlock().size == 0) {
            DataLockApp.saveListUnlock(listAll)
            return
        }
        if (DataLockApp.getListLock().size == 0 && DataLockApp.getListUnlock().size > 0) {
            // With nothing locked, the unlock list is replaced wholesale, so uninstalled apps drop
            // out and new ones appear.
            DataLockApp.clear("LIST_APP_UNLOCK")
            DataLockApp.saveListUnlock(listAll)
            return
        }
        // Some apps are locked, whether or not any are left unlocked.
        if (DataLockApp.getListLock().size > 0) {
            val listLock = DataLockApp.getListLock()
            val listUnlock = DataLockApp.getListUnlock()
            // Drops uninstalled apps from both lists, then appends to the unlock list any current
            // app that is in neither list.
            listLock.removeMissingElements(listAll)
            listUnlock.removeMissingElements(listAll)
            // Example: lock [A], unlock [B], installed [A, C]; pruning empties unlock, then C,
            // absent from both lists, is appended, giving lock [A], unlock [C].
            listUnlock.addMissingElementsOther(listAll, listLock + listUnlock)
            DataLockApp.saveListLock(listLock)
            DataLockApp.saveListUnlock(listUnlock)
            return
        }
    }

    fun MutableList<InfoApp>.addMissingElements(list: List<InfoApp>) {
        for (element in list) {
            if (this.none { it.packageName == element.packageName && it.appName == element.appName }) {
                this.add(element)
            }
        }
    }

    fun MutableList<InfoApp>.addMissingElementsOther(
        list: List<InfoApp>,
        list2: List<InfoApp>
    ) {
        for (element in list) {
            // Membership is tested against list2 rather than the receiver, so callers can check
            // against a combined list.
            if (list2.none { it.packageName == element.packageName && it.appName == element.appName }) {
                this.add(element)
            }
        }
    }

    // Phương thức để xóa các phần tử không có trong list khác
    fun MutableList<InfoApp>.removeMissingElements(list: List<InfoApp>) {
        // Sử dụng Iterator để tránh ConcurrentModificationException
        val iterator = this.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            // An element survives only if list has an app with the same package name and app name,
            // so a relabelled app counts as missing.
            if (list.none { it.packageName == element.packageName && it.appName == element.appName }) {
                iterator.remove()
            }
        }
    }

    // Phương thức để xóa các phần tử giống với list khác
    fun MutableList<InfoApp>.removeDuplicateElements(list: List<InfoApp>) {
        // Sử dụng Iterator để tránh ConcurrentModificationException
        val iterator = this.iterator()
        while (iterator.hasNext()) {
            val element = iterator.next()
            if (list.any { it.packageName == element.packageName && it.appName == element.appName }) {
                iterator.remove()
            }
        }
    }

    private fun getListALlApp(context: Context): List<InfoApp> {
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val pm = context.packageManager
        val appInfoList = pm.queryIntentActivities(intent, 0)
        val listApp = ArrayList<InfoApp>()
        for (i in appInfoList.indices) {
            // The app's own package is left out of the full list.
            if ("com.alvatec.applock.voicelock" == appInfoList[i].activityInfo.packageName) {
                continue
            }
            // The query returns one result per launcher activity, so a package with several such
            // activities yields several entries.
            val name = appInfoList[i].activityInfo.loadLabel(context.packageManager).toString()
            val packageName = appInfoList[i].activityInfo.packageName
            val icon = appInfoList[i].activityInfo.applicationInfo.icon
            listApp.add(InfoApp(packageName, name, icon))
        }

        return listApp
    }
}
