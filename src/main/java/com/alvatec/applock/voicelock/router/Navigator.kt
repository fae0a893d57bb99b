/*
 * Holds process-wide references to the main and lock activities, each set through its own build
 * overload; closeLockAppActivity finishes the lock screen only once one has been registered.
 */
package com.alvatec.applock.voicelock.router

import com.alvatec.applock.voicelock.MainActivity
import com.alvatec.applock.voicelock.lockapp.LockAppActivity

object Navigator {
    var mainActivity: MainActivity? = null
    var lockAppActivity: LockAppActivity? = null

    fun build(mainActivity: MainActivity) {
        this.mainActivity = mainActivity
    }

    fun build(lockAppActivity: LockAppActivity) {
        this.lockAppActivity = lockAppActivity
    }

    fun closeLockAppActivity() {
        if (lockAppActivity != null) {
            lockAppActivity!!.finish()
        }
    }

}
