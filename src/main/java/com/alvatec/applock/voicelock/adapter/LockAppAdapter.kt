/*
 * Lists locked apps as rows, each with the app name, a fixed lock icon and the app's own launcher
 * icon, which Glide loads from the PackageManager. onBindViewHolder fills the views and then calls
 * bind. bind attaches a click listener to the lock icon, which reports the item and its position
 * to the OnClickControl the adapter was given.
 */
package com.alvatec.applock.voicelock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.InfoApp

class LockAppAdapter(
    val context: Context,
    private val listAppLock: List<InfoApp>,
    private var onClickControl: OnClickControl,
) :
    RecyclerView.Adapter<LockAppAdapter.LockAppHolder>() {
    companion object {
        val TAG: String = LockAppAdapter::class.java.getName()
    }

    /**
     * Callback for taps on a row's lock icon; it receives the bound item and the position at the
     * time of the tap.
     */
    interface OnClickControl {
        fun onClick(item: InfoApp, position: Int)

    }

    override fun getItemCount(): Int {
        return listAppLock.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LockAppHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_lock_app, parent, false)
        return LockAppHolder(v, onClickControl)
    }

    override fun onBindViewHolder(holder: LockAppHolder, position: Int) {
        val app = listAppLock.get(position)
        holder.tvName.setText(app.appName)
        holder.imageLock.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_locked))
        // The packageName must belong to an installed app, because getApplicationIcon throws
        // NameNotFoundException otherwise.
        val drawableApp = context.getPackageManager().getApplicationIcon(app.packageName)
        // An idImage of -1 skips only the Glide load, and clears the icon a recycled row still
        // shows; the icon lookup above still runs.
        if (app.idImage != -1) {
            // Glide ties the request to the context's lifecycle and scales the drawable with
            // centerCrop to fill the image view.
            Glide.with(context)
                .load(drawableApp)
                .apply(RequestOptions().centerCrop())
                .into(holder.imageApp)
        } else {
            Glide.with(context).clear(holder.imageApp)
            holder.imageApp.setImageDrawable(null)
        }

        // Runs on every bind, so the listener always captures this row's current item.
        holder.bind(app)
    }

    inner class LockAppHolder(view: View, onClickControl: OnClickControl) :
        RecyclerView.ViewHolder(view) {
        var tvName: TextView
        var imageLock: ImageView
        var imageApp: ImageView
        var csItem: ConstraintLayout

        init {
            this.tvName = view.findViewById(R.id.tv_app_name)
            this.imageLock = view.findViewById(R.id.iv_lock_type)
            this.imageApp = view.findViewById(R.id.iv_app_lock)
            this.csItem = view.findViewById(R.id.cs_item_app_lock)
        }

        fun bind(item: InfoApp) {
            imageLock.setOnClickListener {
                // With an empty list the tap does nothing and the callback is not called.
                if (listAppLock.size == 0) {
                    return@setOnClickListener
                }
                // adapterPosition is read when the tap happens, not when the row is bound, and is
                // RecyclerView.NO_POSITION (-1) if the row has been removed but not yet laid out
                // again.
                onClickControl.onClick(item, adapterPosition)
            }
        }
    }

}
