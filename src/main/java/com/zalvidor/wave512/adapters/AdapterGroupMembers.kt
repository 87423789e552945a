/*
 * Binds each row of a group member list to one endpoint, showing its display name, a "me" marker
 * and a map pin button, and reuses row views through a holder kept in the view tag. getView sorts
 * each endpoint into one of three cases by comparing it with the session's self endpoint and the
 * stored username. setupEnabledView and setupDisabledView pass a name color and a marker
 * visibility to setupView. The pin state then depends on the endpoint's location, the self case,
 * the location sharing preference and the endpoint's username. The init block injects the session,
 * preferences and preference provider that getView reads.
 */
package com.zalvidor.wave512.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.fragments.FragmentGroupMembers
import com.zalvidor.wave512.preferences.PreferenceProvider
import com.zalvidor.wave512.thinclient.data.WSDKPreferences
import com.zalvidor.wave512.thinclient.model.WSDKEndpoint
import com.zalvidor.wave512.thinclient.session.WaveSessionController
import com.zalvidor.wave512.util.Utils

import javax.inject.Inject

class AdapterGroupMembers(
    private val context: Activity,
    private val endpoints: ArrayList<WSDKEndpoint>,
    private val fragment: FragmentGroupMembers
) : WAVEArrayAdapter(context, R.layout.row_item_home_group, endpoints) {

    @Inject
    lateinit var session: WaveSessionController

    @Inject
    lateinit var preferences: WSDKPreferences

    @Inject
    lateinit var preferenceProvider: PreferenceProvider


    private val mapPinIcon = R.drawable.ic_list_pin

    override val type: AdapterType
        get() = AdapterType.MEMBERS

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Rows are bound only while position is inside endpoints; otherwise the incoming view is
        // returned unchanged.
        if (endpoints.size > position) {
            val endpoint = endpoints[position]
            val viewHolder: ViewHolder

            // A new row is inflated and its child views are looked up once, then stored in the tag
            // so recycled rows skip findViewById.
            if (convertView == null) {

                convertView =
                    LayoutInflater.from(context).inflate(R.layout.row_item_group_member, parent, false)
                viewHolder = ViewHolder()
                viewHolder.displayNameText = convertView.findViewById(R.id.members_name)
                viewHolder.meText = convertView.findViewById(R.id.members_me_text)
                viewHolder.mapPinImageView = convertView.findViewById(R.id.members_map_pin_icon)
                viewHolder.mapPinImageView.setImageResource(mapPinIcon)

                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            val dataController = session.dataController
            // Self endpoint reference may be null
            val selfEndpoint = dataController.selfEndpoint
            val username = preferences.username
            val isSelf: Boolean
            // Identifiers are compared ignoring case. A match gives a gray name with "me" shown. A
            // different username gives the normal color with "me" hidden. A matching username
            // without an identifier match, such as when selfEndpoint is null, gives a gray name
            // with "me" hidden, and the row still counts as self for the pin.
            if (selfEndpoint != null && endpoint.identifier.equals(selfEndpoint.identifier, ignoreCase = true)) {
                setupDisabledView(viewHolder, View.VISIBLE)
                isSelf = true
            } else if (!username.equals(endpoint.username, ignoreCase = true)) {
                setupEnabledView(viewHolder)
                isSelf = false
            } else {
                setupDisabledView(viewHolder, View.GONE)
                isSelf = true
            }


            val hasLocation = endpoint.location != null
            if (hasLocation) {
                viewHolder.mapPinImageView.visibility = View.VISIBLE
                viewHolder.mapPinImageView.setImageResource(mapPinIcon)

                // if self and map sharing disabled then don't allow to view own location on map
                if (isSelf && !(preferenceProvider.locationSharingEnabled.value as Boolean)) {
                    // Every pin branch sets or clears the listener, because a recycled row may
                    // still carry a listener for another endpoint.
                    viewHolder.mapPinImageView.setOnClickListener(null)
                    viewHolder.mapPinImageView.visibility = View.INVISIBLE
                } else if (isSelf && (preferenceProvider.locationSharingEnabled.value as Boolean)) {
                    viewHolder.mapPinImageView.setOnClickListener(null)
                    viewHolder.mapPinImageView
                        .imageAlpha = context.resources
                        .getInteger(R.integer.inactive_alpha)
                } else {
                    // Only other members with a username get an active pin. A click runs the
                    // fragment callback through Utils.onGooglePlayServicesAvailable, and the
                    // location check is evaluated again at click time.
                    if (endpoint.username != null) {
                        // The alpha is set in each branch because a recycled row may keep the
                        // inactive alpha from an earlier endpoint.
                        viewHolder.mapPinImageView
                            .imageAlpha = context.resources
                            .getInteger(R.integer.active_alpha)
                        viewHolder.mapPinImageView.setOnClickListener {
                            Utils.onGooglePlayServicesAvailable(
                                context
                            ) {
                                fragment.launchFragmentEventForEndpoint(endpoint,
                                    endpoint.location != null)
                            }
                        }
                    } else {
                        viewHolder.mapPinImageView.setOnClickListener(null)
                        viewHolder.mapPinImageView
                            .imageAlpha = context.resources
                            .getInteger(R.integer.inactive_alpha)
                    }
                }

            } else {
                viewHolder.mapPinImageView.visibility = View.INVISIBLE
            }

            viewHolder.displayNameText.text = endpoint.getDisplayName()
        }


        return convertView!!
    }


    private fun setupEnabledView(viewHolder: ViewHolder) {
        setupView(viewHolder, View.GONE, R.color.activityhome_contacts_primary_text)
    }

    private fun setupDisabledView(viewHolder: ViewHolder, gone: Int) {
        setupView(viewHolder, gone, R.color.gray)
    }

    /**
     * The gone argument is a View visibility constant applied to the "me" text. The color is a
     * resource ID resolved through ContextCompat.
     */
    private fun setupView(viewHolder: ViewHolder, gone: Int, @ColorRes color: Int) {
        viewHolder.displayNameText.setTextColor(ContextCompat.getColor(context, color))

        viewHolder.meText.visibility = gone
    }

    /**
     * Holds the three child views found at inflation, so binding code does not search the row
     * again.
     */
    private class ViewHolder {

        internal lateinit var displayNameText: TextView
        internal lateinit var meText: TextView
        internal lateinit var mapPinImageView: ImageButton
    }


    /**
     * The injected fields are lateinit, so reading them before this injection throws. The
     * activity's application must be ApplicationWave, or the cast fails.
     */
    init {
        (context.application as ApplicationWave).component.inject(this)
    }
}
