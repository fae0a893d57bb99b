/*
 * Reports whether a Wi-Fi or mobile network is connected, as a static-style companion function
 * that needs no instance; the companion also holds a shared mutable flag.
 */
package com.alvatec.applock.voicelock.utils

import android.content.Context
import android.net.ConnectivityManager

class ConstantsCheckNetwork  {

    companion object {
        /**
         * Process-wide flag that is not read or written in this class.
         */
        var checkResumeRate = false

        fun haveNetworkConnection(context: Context): Boolean {
            var haveConnectedWifi = false
            var haveConnectedMobile = false
            val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            for (ni in cm.allNetworkInfo) {
                // Type names are compared case-insensitively, and any type other than WIFI or
                // MOBILE is ignored, so an Ethernet-only device reports false.
                if (ni.typeName.equals("WIFI", ignoreCase = true)) if (ni.isConnected) haveConnectedWifi =
                    true
                if (ni.typeName.equals("MOBILE", ignoreCase = true)) if (ni.isConnected) haveConnectedMobile =
                    true
            }
            // True if at least one Wi-Fi or mobile entry is connected.
            return haveConnectedWifi || haveConnectedMobile
        }
    }
}
