/*
 * Streams a rolling snapshot of usage statistics to observers while any are active. Becoming
 * active schedules a runnable on the main looper. Each run queries the usage-stats service for the
 * last second, publishes the result as the value and reposts itself. The loop continues until
 * onInactive removes the pending callback.
 */
package com.alvatec.applock.voicelock.model

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData

class UsageStatsLiveData(context: Context) : LiveData<List<UsageStats>>() {

    private val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Milliseconds between queries, so the list refreshes about five times a second.
     */
    private val updateInterval: Long = 200

    companion object {
        val TAG = UsageStatsLiveData::class.java.name
    }

    override fun onActive() {
        super.onActive()
            handler.postDelayed(runnable, updateInterval)

    }

    override fun onInactive() {
        super.onInactive()
        // Removing the pending callback breaks the self-rescheduling loop; without it, polling
        // would continue with no observers.
        handler.removeCallbacks(runnable)
    }

    private val runnable = object : Runnable {
        override fun run() {
            val endTime = System.currentTimeMillis()
            // The query window is the last 1000 ms; for example, endTime 5000 gives beginTime
            // 4000.
            val beginTime = endTime - 1000 * 1

            // Lấy danh sách UsageStats
            val usageStatsList: List<UsageStats> = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, beginTime, endTime
            )


            // Gửi dữ liệu qua LiveData
            value = usageStatsList


            // Đặt lịch cập nhật tiếp theo
            handler.postDelayed(this, updateInterval)
        }
    }
}
