/*
 * Binds a fixed list of InfoApp entries to RecyclerView rows that show the app name, the app icon
 * and a lock or unlock badge. The badge is chosen per row by searching DataLockApp's stored lock
 * list at bind time. Taps on the badge are forwarded, with the item and its position, to the
 * OnClickControl passed in at construction.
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
import com.alvatec.applock.voicelock.sharepreference.DataLockApp

/**
 * listAppUnlock is fixed at construction with no setter, so showing different apps needs a new
 * adapter instance.
 */
class UnlockAppAdapter(val context: Context, private val listAppUnlock:List<InfoApp>, private var onClickControl:OnClickControl) : RecyclerView.Adapter<UnlockAppAdapter.UnlockAppHolder>() {


    companion object{
        val TAG: String = UnlockAppAdapter::class.java.name
    }


    inner class UnlockAppHolder(view: View, onClickControl:OnClickControl): RecyclerView.ViewHolder(view){
        var tvName: TextView = view.findViewById(R.id.tv_app_name)
        var imageLock: ImageView = view.findViewById(R.id.iv_lock_type)
        var imageApp: ImageView = view.findViewById(R.id.iv_app_lock)
        var csItem: ConstraintLayout= view.findViewById(R.id.cs_item_app_lock)

        /**
         * A new listener is installed on every bind. On a recycled holder this replaces the
         * previous one, so a tap reports the item and position currently bound.
         */
        fun bind(item: InfoApp, position: Int){
                imageLock.setOnClickListener {
                    if (listAppUnlock.isEmpty()) return@setOnClickListener
                    // The callback is sent through the adapter's onClickControl field.
                    this@UnlockAppAdapter.onClickControl.onClick(item,position)

                }
        }
    }

    override fun getItemCount(): Int {
        return listAppUnlock.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnlockAppHolder {
        return UnlockAppHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lock_app,parent,false),onClickControl = onClickControl)
    }

    override fun onBindViewHolder(holder: UnlockAppHolder, position: Int) {
        val item = listAppUnlock[position]
        holder.tvName.text = item.appName
        // An app counts as locked when an entry with the same package and name is stored
        val isLocked = DataLockApp.getListLock().any { it.packageName == item.packageName && it.appName == item.appName }
        // The lock state is recomputed at each bind. After the stored list changes, notifying a
        // change on a row is enough to update its badge.
        holder.imageLock.setImageDrawable(ContextCompat.getDrawable(context,if (isLocked) R.drawable.ic_locked else R.drawable.ic_unlocked))
        // getApplicationIcon throws PackageManager.NameNotFoundException for a package that is not
        // installed, and it is called even when idImage is -1.
        val drawable = context.packageManager.getApplicationIcon(item.packageName)
        // When idImage is -1, nothing is loaded, so a recycled row keeps the icon it showed
        // before.
        if (item.idImage != -1){
            Glide.with(context).load(drawable).apply(RequestOptions().centerCrop()).into(holder.imageApp)
        }
        holder.bind(item,position)
    }

    interface OnClickControl {
        fun onClick(item: InfoApp, position: Int)
    }
}
