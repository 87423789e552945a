/*
 * Shows coloured banners inside a host ViewGroup for an emergency, for a phone call, and for a
 * group filter issue. setTargetView must run first to attach the host and subscribe to emergency
 * events; until then, and after clear, every method does nothing because parent is null. handle
 * rebuilds all banners for a group and talk group, while the emergency callbacks change only the
 * emergency banner. Each banner view is tagged with its BannerType so it can be found and
 * replaced, keeping at most one per type.
 */
package com.zalvidor.wave512.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.analytics.AnalyticsManager
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager
import com.zalvidor.wave512.thinclient.emergency.EmergencyManager.EmergencyListener
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.model.WSDKGroupModel
import com.zalvidor.wave512.thinclient.ptt.PTTManager
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.ChannelId
import com.zalvidor.wave512.views.BannerManager.BannerType.*

class BannerManager(
    private val emergencyManager: EmergencyManager,
    private val pttManager: PTTManager,
    private val preferences: WSDKPreferences,
    private val analyticsManager: AnalyticsManager
) : EmergencyListener {

    enum class BannerType {
        BANNER_EMERGENCY,
        BANNER_PHONE_CALL,
        BANNER_FILTER_ISSUE,
    }

    private var parent: ViewGroup? = null
    private var groupModel: WSDKGroupModel? = null
    // Stored so the emergency callbacks can recheck this talk group between handle calls.
    private var talkGroupID: ChannelId = ChannelId.SPC()

    fun setTargetView(parent: ViewGroup) {
        this.parent = parent

        emergencyManager.addEmergencyListener(this)
    }

    @JvmOverloads
    fun handle(groupModel: WSDKGroupModel? = null, talkGroupID: ChannelId = EmergencyManager.EMERGENCY_NEVER_SET) {
        parent?.let { parent ->
            this.groupModel = groupModel
            this.talkGroupID = talkGroupID
            // Clearing first lets the order of additions below set the stacking: emergency at the
            // top, then phone call, then filter issue at the bottom.
            parent.removeAllViews()

            // A local emergency takes priority and gets the clear button; a remote emergency in
            // the talk group gets the banner without it.
            if (emergencyManager.isInLocalEmergency()) {
                addBanner(BANNER_EMERGENCY, true)
            } else if (emergencyManager.getEndpointsInEmergency(talkGroupID) != null) {
                addBanner(BANNER_EMERGENCY, false)
            } else {
                removeBanner(BANNER_EMERGENCY)
            }

            if (preferences.cellularOffHook) {
                addBanner(BANNER_PHONE_CALL, false)
            } else {
                removeBanner(BANNER_PHONE_CALL)
            }

            if (groupModel != null && (groupModel.isExtendedBehavior || groupModel.endpointCountExceedsServerLimit())) {
                addBanner(BANNER_FILTER_ISSUE, false)
            } else  {
                removeBanner(BANNER_FILTER_ISSUE)
            }
        }
    }

    private fun addBanner(type: BannerType, showButton: Boolean) {
        parent?.let { parent ->
            var bcgColor: Int
            var tintColor: Int
            var text: String? = null

            // Removing any existing banner of this type keeps one view per type, so a repeat call
            // replaces it, for example switching the emergency banner between its local and remote
            // forms.
            removeBanner(type)

            val context = parent.context
            // Orange with black text is the default, kept by the emergency banner; the other types
            // override both colours.
            bcgColor = ContextCompat.getColor(context, R.color.flush_orange)
            tintColor = ContextCompat.getColor(context, R.color.black)

            val index = getBannerIndex(type)
            val banner = LayoutInflater.from(context).inflate(R.layout.view_banner, parent, false)
            val bannerTitle = banner.findViewById<TextView>(R.id.banner_title)
            val bannerButton = banner.findViewById<ImageView>(R.id.banner_button)
            val bannerDivider = banner.findViewById<View>(R.id.banner_divider)

            when(type) {
                BANNER_EMERGENCY -> {
                    text = context.getString(R.string.emergency_banner_title_remote)
                    if (showButton) {
                        text = context.getString(R.string.emergency_banner_title_local)
                        bannerButton.visibility = View.VISIBLE
                        // Taps are ignored while the user is transmitting, so an emergency cannot
                        // be cleared during PTT.
                        bannerButton.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (!pttManager.isPTTing()) {
                                    analyticsManager.sendEmergencyCleared()
                                    emergencyManager.clearLocalEmergency()
                                }
                            }
                        })
                    }
                }

                BANNER_PHONE_CALL -> {
                    bcgColor = ContextCompat.getColor(context, R.color.summer_sky)
                    tintColor = ContextCompat.getColor(context, R.color.white)
                    text = context.getString(R.string.warning_ptt_disabled_due_to_phone_call)
                }

                // groupModel here is the field stored by handle; when it is null the method
                // returns after the old filter banner was removed, so none is shown.
                BANNER_FILTER_ISSUE -> {

                    // the text needs the group's member count
                    if (groupModel == null ) { return}

                    bcgColor = ContextCompat.getColor(context, R.color.fragmentevent_extrendedbehavior_color)
                    tintColor = ContextCompat.getColor(context, R.color.white)
                    text = String.format(context.getString(R.string.feed_server_overload_formatted), groupModel!!.memberCount)
                    bannerDivider.visibility = View.VISIBLE
                }
            }

            banner.setBackgroundColor(bcgColor)
            bannerTitle.setTextColor(tintColor)
            bannerTitle.text = text
            // The tag is what getViewByTag matches on to find this banner later.
            banner.tag = type

            parent.addView(banner, index)
        }
    }

    // Emergency always goes at index 0 and the filter banner at the end; the phone-call banner
    // goes at 1 only when an emergency banner exists, since the condition reduces to hasEmergency.
    // Example: with emergency and filter banners shown, a phone-call banner is inserted at 1,
    // between them.
    private fun getBannerIndex(type: BannerType): Int {
        var index = 0

        parent?.let {parent ->
            when(type) {
                BANNER_PHONE_CALL -> {
                    if (parent.childCount > 0) {
                        val hasEmergency = hasBanner(BANNER_EMERGENCY)
                        val hasError = hasBanner(BANNER_FILTER_ISSUE)
                        if ((hasError && hasEmergency) || (!hasError && hasEmergency)) {
                            index = 1
                        }
                    }
                }
                BANNER_FILTER_ISSUE -> {
                    index = parent.childCount
                }
                else -> {

                }
            }
        }

        return index
    }

    private fun hasBanner(type: BannerType): Boolean {
        return getViewByTag(type) != null
    }

    private fun removeBanner(type: BannerType) {
        parent?.let { parent ->
            val view = getViewByTag(type)
            if (view != null) {
                parent.removeView(view)
            }
        }
    }

    // Any ViewGroup other than the attached one is ignored; afterwards parent is null, so calls do
    // nothing until setTargetView runs again.
    fun clear(parentToClear: ViewGroup?) {
        if (parentToClear != null && parentToClear == parent) {
            this.emergencyManager.removeEmergencyListener(this)
            this.parent?.removeAllViews()
            this.parent = null
        }
    }

    private fun getViewByTag(tag: BannerManager.BannerType): View? {
        return parent?.findViewWithTag(tag)
    }

    // Unlike handle, this only adds and checks the stored talk group rather than channelID.
    override fun onEmergency(channelID: ChannelId, endpoint: WSDKEndpoint, startedByPTT: Boolean) {
        if (emergencyManager.isInLocalEmergency()) {
            addBanner(BANNER_EMERGENCY, true)
        } else if (emergencyManager.getEndpointsInEmergency(talkGroupID) != null) {
            addBanner(BANNER_EMERGENCY, false)
        }
    }

    // While an emergency is active the banner is left alone, unless the expired endpoint is self
    // and the talk group still has endpoints in emergency; then it is re-added without the clear
    // button. With no emergency left it is removed.
    override fun onEmergencyExpired(channelID: ChannelId, endpoint: WSDKEndpoint) {
        // Also verify if there is or not emergency local from still in emergencies
        val isEndpointStillInEmergency: Boolean = (emergencyManager.getEndpointsInEmergency(talkGroupID) != null)
        if (emergencyManager.isInLocalEmergency() || isEndpointStillInEmergency) {
            if (endpoint.isSelf() && isEndpointStillInEmergency) {
                addBanner(BANNER_EMERGENCY, false)
            }
        } else {
            // clear emergency banner
            removeBanner(BANNER_EMERGENCY)
        }
    }
}
