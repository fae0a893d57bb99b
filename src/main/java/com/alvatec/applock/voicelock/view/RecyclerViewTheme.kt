/*
 * Shows a list of themes mixed with native ad rows in a RecyclerView, where each entry's isNative
 * flag picks the row type. Setting dataModelTheme redraws every row. Each theme row shows a check
 * mark when its index among non-native entries equals the theme code stored in the "theme_data"
 * preferences. Ad rows request a native ad when bound and tag their container so that a late
 * answer for a recycled row is ignored. A click on a theme image reports both the adapter position
 * and the theme-only index through onItemClicked, then logs an analytics event.
 */
package com.alvatec.applock.voicelock.view

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.amazic.ads.callback.NativeCallback
import com.amazic.ads.service.AdmobApi
import com.amazic.ads.util.Admob
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.alvatec.applock.voicelock.R
import com.alvatec.applock.voicelock.model.DataModelTheme
import com.alvatec.applock.voicelock.sharepreference.PreferenceHelper
import com.alvatec.applock.voicelock.utils.FirebaseAnalyticCustom
import com.alvatec.applock.voicelock.utils.gone
import com.alvatec.applock.voicelock.utils.visible

class RecyclerViewTheme(val context: Context?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * The setter rebinds every row through notifyDataSetChanged, so replacing the list needs no
     * other call.
     */
    var dataModelTheme:List<DataModelTheme> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * One field is shared by all holders and overwritten on each bind, so it holds whichever theme
     * was bound last.
     */
    lateinit var item:DataModelTheme
    /**
     * The first argument is the adapter position and the second is the index among non-native
     * entries; when null, a click only logs the event.
     */
    var onItemClicked: ((position: Int ,realPos:Int) -> Unit)? = null


    /**
     * These view-type values are returned by getItemViewType and compared in onCreateViewHolder.
     */
    val TYPE_ADS = 2

    val TYPE_ITEM = 1
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Connectivity is checked only when the holder is created. Offline, an ad-type row also
        // gets the theme layout and a ThemeViewHolder, so it is later bound through the theme
        // branch.
        if (isNetworkConnected()){
            if (viewType==TYPE_ADS){
                val layoutInflater = LayoutInflater.from(context)
                val nativeAdsContainer =
                    layoutInflater.inflate(R.layout.item_layout_ads_native_bg, parent, false)
                return AdsViewHolder(nativeAdsContainer)
            }else{
                val view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false)
                return ThemeViewHolder(view)
            }
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false)
            return ThemeViewHolder(view)
        }

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (holder is ThemeViewHolder) {
                holder.bind(dataModelTheme[position])
            } else {
                    // The cast holds because onCreateViewHolder only ever returns ThemeViewHolder
                    // or AdsViewHolder.
                    holder as AdsViewHolder
                    if (isNetworkConnected()){
                        holder.frAds.visibility= View.VISIBLE
                        // The row's newest request tags its container, and an answer to an older
                        // request of a recycled row is dropped.
                        val request = Any()
                        holder.frAds.tag = request
                        try {
                            Admob.getInstance()
                                .loadNativeAd(
                                    context, AdmobApi.getInstance()
                                        .getListIDByName("native_theme"),
                                    object : NativeCallback() {
                                        override fun onNativeAdLoaded(nativeAd: NativeAd) {
                                            if (holder.frAds.tag !== request) return
                                            try {
                                                val adView = LayoutInflater.from(context).inflate(R.layout.item_theme_ads, null) as NativeAdView
                                                // The container is cleared first so that a recycled
                                                // row shows one ad view, not a stack of them.
                                                holder.frAds.removeAllViews()
                                                holder.frAds.addView(adView)
                                                Admob.getInstance().pushAdsToViewCustom(nativeAd, adView)
                                            } catch (e: java.lang.Exception) {
                                                e.printStackTrace()
                                            }
                                        }

                                        // A failed load hides the row and drops any ad it showed
                                        // before.
                                        override fun onAdFailedToLoad() {
                                            if (holder.frAds.tag !== request) return
                                            holder.frAds.visibility = View.GONE
                                            holder.frAds.removeAllViews()
                                        }
                                    })
                        } catch (e: java.lang.Exception) {
                            // An exception thrown while starting the request hides the row the
                            // same way a failed load does.
                            holder.frAds.visibility = View.GONE
                            holder.frAds.removeAllViews()
                        }
                    }else{
                        // When offline the ad row is collapsed, so it takes no space in the list.
                        holder.frAds.visibility= View.GONE
                        holder.frAds.removeAllViews()
                    }



            }

    }

    override fun getItemCount(): Int =dataModelTheme.size
    /**
     * For example, the list [theme, theme, native, theme] gives the types 1, 1, 2, 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataModelTheme[position].isNative){
            return TYPE_ADS
        }
        return TYPE_ITEM
    }

    inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(theme: DataModelTheme) {
            // When context is null, dataStore stays null and no row shows the check mark.
            val dataStore: SharedPreferences? = context?.let { PreferenceHelper.customPreference(it, "theme_data") }
            theme.colorTheme?.let {
                itemView.findViewById<ImageView>(R.id.imThemeSet).setBackgroundResource(it)
            }
            // The stored code counts themes only, so the row's index among non-native rows is
            // compared with it, whether or not an ad row is in the list.
            val themeIndex = dataModelTheme.take(adapterPosition).count { !it.isNative }
            if (dataStore != null && themeIndex==PreferenceHelper.getThemeCode(dataStore)){
                itemView.findViewById<ConstraintLayout>(R.id.containercheck).visible()
            }else{
                itemView.findViewById<ConstraintLayout>(R.id.containercheck).gone()
            }
            item=dataModelTheme[adapterPosition]
            if (item.adsReward){
                itemView.findViewById<ImageView>(R.id.adsReward).visible()
            }else{
                itemView.findViewById<ImageView>(R.id.adsReward).gone()
            }
            itemView.findViewById<ImageView>(R.id.imThemeSet).setOnClickListener {
                // Position of the theme counted among non-native items only
                var realPos=0
                for (i in dataModelTheme.indices) {
                        if (!dataModelTheme[i].isNative) {
                        if (dataModelTheme[i] == theme) {
                            break
                        }
                        realPos++
                    }
                }
                // adapterPosition is read at click time, so it reflects moves made since bind;
                // RecyclerView returns NO_POSITION for a holder that is no longer bound.
                onItemClicked?.invoke(adapterPosition,realPos)
                FirebaseAnalyticCustom.logEvent("theme_choose_click","")
            }
        }
    }
    inner class AdsViewHolder(adsView: View) :
        RecyclerView.ViewHolder(adsView) {
        /**
         * The container is looked up once per holder and reused on every bind.
         */
        var frAds:FrameLayout=itemView.findViewById(R.id.native_ad_view)
    }

    private fun isNetworkConnected(): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // This is true only when there is an active network and it reports itself as connected.
        return networkInfo != null && networkInfo.isConnected
    }


}
