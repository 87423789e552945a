/*
 * Builds a sectioned contact list adapter: the constructor injects its dependencies and flattens
 * the contacts in renderables into a list of letter headers and contact rows. Every count, item,
 * view and section query reads that list by position. Each row type draws itself through
 * RenderedData.getView and reuses recycled views via view-holder tags. Contact rows take offline,
 * self or online status from the endpoints the data controller returns and from the session
 * username, then apply a radio override. Endpoint-count callbacks can switch the adapter into an
 * above-threshold mode that hides status indicators and rebuilds the list.
 */
package com.zalvidor.wave512.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.common.EverythingIsNonnullByDefault
import com.zalvidor.wave512.interfaces.EndpointCountChangeInterface
import com.zalvidor.wave512.thinclient.data.WSDKDataController
import com.zalvidor.wave512.thinclient.model.WSDKContactModel
import com.zalvidor.wave512.thinclient.protocol.types.WtcpEndpointCountChanged
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.UserType
import com.zalvidor.wave512.thinclient.sdk.session.SessionManager
import com.zalvidor.wave512.thinclient.session.WSDKServerConfigurationInfoManager
import com.zalvidor.wave512.thinclient.util.isRadioOrUnknown

import javax.inject.Inject

@EverythingIsNonnullByDefault
class AdapterContacts(context: Context, private val renderables: List<*>) : WAVEArrayAdapter(
    context,
    R.layout.row_item_home_contact
), SectionIndexer, EndpointCountChangeInterface {

    @Inject
    lateinit var dataController: WSDKDataController

    @Inject
    lateinit var sessionManager: SessionManager

    @Inject
    lateinit var serverConfigurationInfoManager: WSDKServerConfigurationInfoManager

    /**
     * Letters in first-seen order; a letter's index in this list is its section number for
     * SectionIndexer.
     */
    private val sectionHeaders: MutableList<String> = ArrayList()
    /**
     * Flattened rows the adapter shows; each header comes right before the first contact that
     * starts with its letter.
     */
    private val renderedData: MutableList<RenderedData> = ArrayList()
    /**
     * Once true, status indicators are hidden; nothing in this class sets it back to false.
     */
    private var isAboveThreshold = false
    /**
     * Colors are resolved once at construction; self rows use selfColor, all other contact rows
     * use contactColor.
     */
    private val selfColor: Int = ContextCompat.getColor(context, R.color.gray)
    private val contactColor: Int =
        ContextCompat.getColor(context, R.color.activityhome_contacts_primary_text)

    init {
        (context.applicationContext as ApplicationWave).component.inject(this)
        createRenderedList()
    }

    /**
     * Rebuilds both lists from renderables. Items that are not WSDKContactModel or have an empty
     * name are skipped, so every row title has a first character. A header is added only on a
     * letter's first appearance, so input [Ann, Bob, Amy] yields rows A, Ann, B, Bob, Amy.
     */
    private fun createRenderedList() {
        renderedData.clear()
        sectionHeaders.clear()
        for (contact in renderables) {
            if (contact !is WSDKContactModel) continue
            val name = contact.name
            if (name.isEmpty()) continue
            val firstLetter =
                Character.toUpperCase(contact.name[0]).toString()
            if (!sectionHeaders.contains(firstLetter)) {
                sectionHeaders.add(firstLetter)
                renderedData.add(SectionHeader(firstLetter))
            }

            renderedData.add(ContactData(contact))
        }
    }

    override fun notifyDataSetChanged() {
        // The rows are rebuilt before notifying, so changes in the contents of renderables show on
        // the next draw.
        createRenderedList()
        super.notifyDataSetChanged()
    }

    override fun onEndpointCountChanged(endpointCountChanged: WtcpEndpointCountChanged?) {
        // Only the first count above the threshold acts. With a threshold of 500, a count of 501
        // sets the flag and redraws; later counts, high or low, change nothing.
        if (endpointCountChanged != null && endpointCountChanged.endpointCount.value > serverConfigurationInfoManager.truncatedThresholdValue && !isAboveThreshold) {
            isAboveThreshold = true
            // force to regenerate full list
            notifyDataSetChanged()
        }
    }

    override fun onEndpointFilterTruncatedOrDisabled() {
        // This is the same one-way switch as a high endpoint count, but without a count check.
        if (!isAboveThreshold) {
            isAboveThreshold = true
            // force to regenerate full list
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        return renderedData.size
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Header rows are type 0 and contacts are type 1. With two view types, the list hands getView
     * only convertViews of the same type, so the tag casts in the row getView methods match.
     */
    override fun getItemViewType(position: Int): Int {
        return if (renderedData[position] is SectionHeader) 0 else 1
    }

    override fun getItem(position: Int): Any? {
        // Contact rows yield their WSDKContactModel; header rows yield the SectionHeader object
        // itself.
        return if (renderedData[position] is ContactData) {
            (renderedData[position] as ContactData).contactModel
        } else renderedData[position];
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return renderedData[position].getView(convertView, parent)
    }

    override val type: AdapterType
        get() = AdapterType.CONTACTS

    override fun isEnabled(position: Int): Boolean {
        // Header rows cannot be selected.
        return renderedData[position] is ContactData
    }


    /**
     * section must be below the header count. A header's title equals its letter and sits before
     * its contacts, so the scan stops on it: for rows A, Ann, B, Bob, section 1 returns 2.
     */
    override fun getPositionForSection(section: Int): Int {
        if (section < 0) return 0
        val headerText = sectionHeaders[section]
        val size = renderedData.size
        for (i in 0 until size) {
            if (renderedData[i].title.startsWith(headerText)) return i
        }
        return 0
    }

    override fun getSectionForPosition(position: Int): Int {

        // Uses the uppercased first letter of the row title. For both headers and contacts this is
        // a letter in sectionHeaders, so the result is never -1 for a valid position.
        val firstLetter = Character.toUpperCase(renderedData[position].title[0]).toString()
        return sectionHeaders.indexOf(firstLetter)
    }

    override fun getSections(): Array<Any> {
        return sectionHeaders.toTypedArray<Any>()
    }

    /**
     * Common row interface: title drives the section lookups, and getView draws the row.
     */
    private interface RenderedData {
        val title: String
        fun getView(convertView: View?, parent: ViewGroup): View
    }

    private class SectionHeader(override val title: String) : RenderedData {

        override fun getView(convertView: View?, parent: ViewGroup): View {
            var localConvertView: View? = convertView

            // Inflates a view and tags it with a holder only when no recycled view is given.
            if (localConvertView == null) {
                val inflater = LayoutInflater.from(parent.context)
                localConvertView = inflater.inflate(
                    R.layout.row_item_home_contact_title, parent, false
                ) as TextView
                localConvertView.setTag(SectionTitleViewHolder(localConvertView))
            }

            val viewHolder: SectionTitleViewHolder =
                localConvertView.getTag() as SectionTitleViewHolder

            val sectionTitle: TextView = viewHolder.sectionTitle

            sectionTitle.text = title

            return localConvertView
        }
    }

    /**
     * Declared as an inner class so row rendering can read the adapter's injected services, colors
     * and isAboveThreshold.
     */
    private inner class ContactData(val contactModel: WSDKContactModel) : RenderedData {

        override val title: String
            get() = contactModel.name

        override fun getView(convertView: View?, parent: ViewGroup): View {
            var rowItemView: View? = convertView
            var vhContactInformation: ContactViewHolder

            // Fresh rows get a holder cached in the tag, and recycled rows reuse it. So every view
            // property below must be set again on each bind.
            if (rowItemView == null) {
                val layoutInflater = LayoutInflater.from(parent.context)
                rowItemView = layoutInflater.inflate(R.layout.row_item_home_contact, parent, false)
                val textViewContactsUsername = rowItemView.findViewById<TextView>(
                    R.id.contacts_contact_name
                )
                val textViewMe = rowItemView.findViewById<TextView>(R.id.contacts_me_text)
                val viewContactsStatusIndicator: View = rowItemView.findViewById(
                    R.id.contacts_status_indicator
                )
                val imageViewAvatarBase = rowItemView.findViewById<ImageView>(
                    R.id.contacts_avatar_base
                )

                vhContactInformation = ContactViewHolder(
                    textViewContactsUsername,
                    textViewMe,
                    viewContactsStatusIndicator,
                    imageViewAvatarBase
                )
                rowItemView.tag = vhContactInformation
            } else {
                vhContactInformation = rowItemView.tag as ContactViewHolder
            }

            vhContactInformation.contactName.text = contactModel.name

            val contactIdentity = contactModel.username
            val currentUserIdentity = sessionManager.getUsername()
            val endpoints =
                dataController.getEndpointsByUsername(contactIdentity)
            val size = endpoints.size
            // The endpoint count decides the status. No endpoints means offline, even for the
            // current user; otherwise a case-insensitive match with the session username means
            // self, and anything else means online.
            if (size == 0) {  // Offline user

                // Render Contact Item for Offline User
                renderViewForOfflineUser(vhContactInformation)
                rowItemView.contentDescription =
                    contactModel.name + ", " + rowItemView.context.getString(R.string.availability_offline)
            } else if (currentUserIdentity != null && currentUserIdentity.equals(
                    contactIdentity,
                    ignoreCase = true
                )
            ) // Me
            {
                // Render Contact Item for Self
                renderViewForSelf(vhContactInformation)
                rowItemView.contentDescription =
                    contactModel.name + ", " + rowItemView.context.getString(R.string.availability_online)
            } else { // Online user
                // Render Contact Item for Online User
                renderViewForOnlineUser(vhContactInformation)
                rowItemView.contentDescription =
                    contactModel.name + ", " + rowItemView.context.getString(R.string.availability_online)
            }

            // special case for RADIO user
            val userType: UserType? = contactModel.userType
            // Radio handling runs after the status branch, so a radio or unknown type hides the me
            // text and status indicator even on self or online rows. Every path sets the avatar,
            // which clears a radio icon left on a recycled row.
            if (userType != null) {
                if (userType.isRadioOrUnknown()) {
                    renderViewForRadioUser(vhContactInformation);
                } else {
                    renderViewForNonRadioUser(vhContactInformation);
                }
            } else {
                renderViewForNonRadioUser(vhContactInformation);
            }
            return rowItemView
        }

        private fun renderViewForNonRadioUser(viewHolder: ContactViewHolder) {
            viewHolder.avatar.setImageResource(R.drawable.ic_contact_5k)
        }

        private fun renderViewForRadioUser(viewHolder: ContactViewHolder) {
            viewHolder.meText.visibility = View.GONE
            viewHolder.avatar.setImageResource(R.drawable.ic_contact_5k_radio)
            viewHolder.onlineStatus.visibility = View.GONE
        }

        /**
         * Each status renderer sets meText visibility, name color and the indicator, so values
         * from a recycled row never carry over.
         */
        private fun renderViewForSelf(viewHolder: ContactViewHolder) {
            viewHolder.meText.visibility = View.VISIBLE
            viewHolder.contactName.setTextColor(selfColor)
            // When above the threshold, no indicator is shown for any status.
            if (!isAboveThreshold) {
                viewHolder.onlineStatus.visibility = View.VISIBLE
                viewHolder.onlineStatus.setBackgroundResource(
                    R.drawable.online_contact_indicator
                )
            } else {
                viewHolder.onlineStatus.visibility = View.GONE
            }
        }

        private fun renderViewForOnlineUser(viewHolder: ContactViewHolder) {
            viewHolder.meText.visibility = View.GONE
            viewHolder.contactName.setTextColor(contactColor)
            if (!isAboveThreshold) {
                viewHolder.onlineStatus.visibility = View.VISIBLE
                viewHolder.onlineStatus.setBackgroundResource(
                    R.drawable.online_contact_indicator
                )
            } else {
                viewHolder.onlineStatus.visibility = View.GONE
            }
        }

        /**
         * Offline rows differ from online ones only in the indicator drawable.
         */
        private fun renderViewForOfflineUser(viewHolder: ContactViewHolder) {
            viewHolder.meText.visibility = View.GONE
            viewHolder.contactName.setTextColor(contactColor)
            if (!isAboveThreshold) {
                viewHolder.onlineStatus.visibility = View.VISIBLE
                viewHolder.onlineStatus.setBackgroundResource(
                    R.drawable.offline_contact_indicator
                )
            } else {
                viewHolder.onlineStatus.visibility = View.GONE
            }
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    private class ContactViewHolder
    (
        val contactName: TextView,
        val meText: TextView,
        val onlineStatus: View,
        val avatar: ImageView
    )

    private class SectionTitleViewHolder
        (val sectionTitle: TextView)
}
