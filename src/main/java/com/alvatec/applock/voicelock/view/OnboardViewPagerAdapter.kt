/*
 * Supplies the three onboarding pages to the ViewPager2. The first two pages get the advance
 * callback; the third gets none.
 */
package com.alvatec.applock.voicelock.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alvatec.applock.voicelock.OnBoarding1Fragment

class OnboardViewPagerAdapter(fragmentActivity: FragmentActivity, private var isOnBoardFirst:Boolean, private val onClose: (() -> Unit)) : FragmentStateAdapter(fragmentActivity){
    override fun getItemCount(): Int {
        return 3
    }

    override fun createFragment(position: Int): Fragment {
        // Any position outside 0..2 falls back to the first page.
        return when (position) {
            0 -> OnBoarding1Fragment(onClose)
            1 -> OnBoarding2Fragment(onClose)
            2 -> OnBoarding3Fragment()
            else -> OnBoarding1Fragment(onClose)
        }


    }

}
