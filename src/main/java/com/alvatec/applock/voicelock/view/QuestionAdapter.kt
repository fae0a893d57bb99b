/*
 * Feeds security question strings to an adapter view, one item_spinner row per entry. Assigning
 * listQuestion or selectedPosition redraws the view through notifyDataSetChanged.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alvatec.applock.voicelock.R

class QuestionAdapter(val context: Context) : BaseAdapter() {

    /**
     * Only assigning a new list triggers the redraw; changing the current list in place does not.
     */
    var listQuestion: ArrayList<String> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * -1 means nothing is selected; getView never reads this value, so changing it only redraws.
     */
    var selectedPosition: Int = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = this.listQuestion.size
    /**
     * Returns the position itself, not the question text.
     */
    override fun getItem(position: Int): Any = position
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Inflates a new row on every call without using convertView, and every row gets the same
        // ripple background.
        val newView =
            LayoutInflater.from(context).inflate(R.layout.item_spinner, parent, false)
        val txtQuestion = newView.findViewById<TextView>(R.id.tvQuestion)
        val rlQuestion = newView.findViewById<ConstraintLayout>(R.id.item_spinner)
        txtQuestion.text = listQuestion[position]
        rlQuestion.setBackgroundResource(R.drawable.ripple_spinner)
        return newView
    }

}
