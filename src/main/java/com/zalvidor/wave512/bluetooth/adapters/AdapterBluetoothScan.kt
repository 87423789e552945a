/*
 * Turns a map of heading string resource ids to device lists into an expandable list: each key is
 * a group and each list entry is a child row. getGroup, getChild and getChildrenCount all resolve
 * a group position through elementAt on the HashMap keys, so they agree while the map is
 * unchanged. Group rows show an arrow or an empty-state label depending on the child count.
 * ChildViewHolder binds the device rows and forwards row taps and info-icon taps to the callback.
 */
package com.zalvidor.wave512.bluetooth.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.bluetooth.interfaces.BluetoothDeviceClickListener
import com.zalvidor.wave512.thinclient.bluetooth.models.WAVEBluetoothDevice
import com.zalvidor.wave512.thinclient.data.WSDKPreferences

/**
 * View adapter populating the bluetooth scan list. It is an ExpandableListView, in which the
 * first level is the category title and the next level is the device.
 *
 * @property context Context giving access to resources
 * @property devices Set of devices, indexed by the resource id of the heading to draw
 * @property callback Interface passed in to notify of user interaction
 */
class AdapterBluetoothScan(
    val context: Context,
    private val devices: HashMap<Int, ArrayList<WAVEBluetoothDevice>>,
    private val preferences: WSDKPreferences,
    private val callback: BluetoothDeviceClickListener
) : BaseExpandableListAdapter() {

    private val layoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getGroup(index: Int): String {
        // elementAt walks the key set on each call, so lookup cost grows with the group count;
        // index 0 is whichever key the HashMap iterates first, not the first one inserted.
        val key = devices.keys.elementAt(index)
        return context.getString(key)
    }

    override fun getGroupView(
        index: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val groupTitle = getGroup(index)
        // A group with no devices hides its arrow and shows the empty-state label instead; the two
        // visibilities are always opposite.
        val hasDevices = getChildrenCount(index) > 0
        // A recycled convertView is reused as is, so every child view is set again below rather
        // than assumed fresh.
        val wrapper = convertView ?: layoutInflater.inflate(
            R.layout.row_item_bluetooth_category,
            parent,
            false
        )
        wrapper.findViewById<TextView>(R.id.bluetooth_category_title).text = groupTitle
        wrapper.findViewById<ImageView>(R.id.bluetooth_category_arrow).visibility =
            if (hasDevices) View.VISIBLE else View.GONE
        wrapper.findViewById<TextView>(R.id.bluetooth_category_empty_view).visibility =
            if (hasDevices) View.GONE else View.VISIBLE
        wrapper.findViewById<ImageView>(R.id.bluetooth_category_arrow).apply {
            // Example: an expanded group turns the arrow to 180 degrees, and a collapsed one turns
            // it back to 0.
            rotation = if (isExpanded) ROTATION_EXPANDED else ROTATION_NORMAL
        }
        return wrapper
    }

    override fun getChild(index: Int, expandedIndex: Int): WAVEBluetoothDevice {
        val key = devices.keys.elementAt(index)
        val category = devices[key]
        return category!![expandedIndex]
    }

    override fun getChildrenCount(index: Int): Int {
        val key = devices.keys.elementAt(index)
        return devices[key]!!.size
    }

    /**
     * Ids are positions within a group, so two groups share the same ids; hasStableIds returns
     * false to match.
     */
    override fun getChildId(index: Int, expandedIndex: Int) = expandedIndex.toLong()

    override fun getChildView(
        index: Int,
        expandedIndex: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val device = getChild(index, expandedIndex)
        return (convertView ?: layoutInflater.inflate(
            R.layout.row_item_bluetooth_device,
            parent,
            false
        )).let {
            // A new holder is built on each call, and bind sets every field and both click
            // listeners, so a recycled row keeps nothing from its previous device.
            ChildViewHolder(it, preferences.debugEnabled, callback).bind(device)
        }
    }

    override fun getGroupCount() = devices.keys.size
    override fun getGroupId(index: Int) = index.toLong()
    override fun hasStableIds() = false
    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    /**
     * Extends RecyclerView.ViewHolder only to hold itemView; the expandable list does no
     * RecyclerView recycling.
     */
    class ChildViewHolder(
        itemView: View,
        private val debug: Boolean,
        private val callback: BluetoothDeviceClickListener
    )
        : RecyclerView.ViewHolder(itemView) {

        fun bind(device: WAVEBluetoothDevice): View = itemView.apply {

            findViewById<TextView>(R.id.row_item_bluetooth_title).text = device.name
            findViewById<TextView>(R.id.row_item_bluetooth_address).text = device.address
            // The address line appears only when debug is enabled.
            findViewById<TextView>(R.id.row_item_bluetooth_address).visibility = if (debug) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.row_item_bluetooth_check).visibility =
                if (device.isConnected) View.VISIBLE else View.GONE
            findViewById<ProgressBar>(R.id.row_item_bluetooth_progress).visibility =
                if (device.isConnecting) View.VISIBLE else View.GONE
            // The status holder is visible when either the check mark or the spinner is; for
            // example, a connecting device shows the holder with the spinner.
            findViewById<FrameLayout>(R.id.row_item_bluetooth_status_holder).visibility =
                if (device.isConnecting || device.isConnected) View.VISIBLE else View.GONE
            // The info icon has its own listener, so tapping it calls onInfoClicked, while tapping
            // elsewhere on the row calls onDeviceClicked.
            findViewById<ImageView>(R.id.row_item_bluetooth_info)
                .setOnClickListener { callback.onInfoClicked(device) }
            setOnClickListener { callback.onDeviceClicked(device) }
        }
    }

    companion object {
        private const val ROTATION_NORMAL = 0.0f
        private const val ROTATION_EXPANDED = 180.0f
    }
}
