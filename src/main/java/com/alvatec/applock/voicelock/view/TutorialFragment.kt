/*
 * Shows an eight-step tutorial as a vertical list, with a banner and a back button. onCreateView
 * inflates the layout and keeps the root view. onViewCreated then fills the RecyclerView from
 * string and drawable resources, hands the root to reloadBanner and wires the action bar's back to
 * pop the parent back stack. Every lookup goes through requireView, so these steps only work after
 * onCreateView has returned a view.
 */
package com.alvatec.applock.voicelock.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.adapter.TabTutorialAdapter
import com.alvatec.applock.voicelock.core.BaseFragment
import com.alvatec.applock.voicelock.model.TabTutorialModel
import com.alvatec.applock.voicelock.view.custom.CustomActionBar

class TutorialFragment : BaseFragment() {

    /**
     * Kept so it can be passed to reloadBanner; it is null until onCreateView runs.
     */
    private var rootView: View? = null
    lateinit var frAds: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_tutorial, container, false)
        return rootView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // let skips the banner when rootView is null.
        rootView?.let { reloadBanner(it) }
        requireView().findViewById<CustomActionBar>(R.id.actionBar).setCustomListener(object :
            CustomActionBar.CustomActionbarListener {
            override fun back() {
                parentFragmentManager.popBackStack()
            }
        })

    }


    /**
     * Builds a new list on each call, pairing step numbers 1 to 8 with the matching drawable and
     * localized text. getString needs the fragment attached.
     */
    private fun getListTutorial(): ArrayList<TabTutorialModel> {
        val list = ArrayList<TabTutorialModel>()
        val step1 = getString(R.string.step_tutorial_1)
        list.add(TabTutorialModel(1, R.drawable.img_tutorial_1, step1))
        val step2 = getString(R.string.step_tutorial_2)
        list.add(TabTutorialModel(2, R.drawable.img_tutorial_2, step2))
        val step3 = getString(R.string.step_tutorial_3)
        list.add(TabTutorialModel(3, R.drawable.img_tutorial_3, step3))
        val step4 = getString(R.string.step_tutorial_4)
        list.add(TabTutorialModel(4, R.drawable.img_tutorial_4, step4))
        val step5 = getString(R.string.step_tutorial_5)
        list.add(TabTutorialModel(5, R.drawable.img_tutorial_5, step5))
        val step6 = getString(R.string.step_tutorial_6)
        list.add(TabTutorialModel(6, R.drawable.img_tutorial_6, step6))
        val step7 = getString(R.string.step_tutorial_7)
        list.add(TabTutorialModel(7, R.drawable.img_tutorial_7, step7))
        val step8 = getString(R.string.step_tutorial_8)
        list.add(TabTutorialModel(8, R.drawable.img_tutorial_8, step8))

        return list
    }

    /**
     * Both the adapter and the layout manager are set while the view is being set up, before the
     * list is first shown.
     */
    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        val adapter = TabTutorialAdapter(getListTutorial())
        requireView().findViewById<RecyclerView>(R.id.rvTutorial).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvTutorial).layoutManager = layoutManager
    }
}
