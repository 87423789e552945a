package com.zalvidor.wave512.adapters

import android.app.Activity
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.model.events.WSDKEventModel
import com.zalvidor.wave512.thinclient.model.events.WSDKTextEvent

/**
 * Adapter for the Messages tab: one row per sender of unseen private texts. Each item is a
 * single-entry map from the sender's newest private text to the number of texts from that sender
 * not seen yet, as WSDKDataController.getUnseenMessages() builds them.
 */
class AdapterMessages(private val context: Activity, private val messages: ArrayList<*>) :
    WAVEArrayAdapter(context, R.layout.row_item_recent_textmessage, messages) {

    override val type: AdapterType = AdapterType.MESSAGES

    private class ViewHolder(view: View) {
        val topName: TextView = view.findViewById(R.id.fragmenthome_recent_textmessage_top_name)
        val timestamp: TextView = view.findViewById(R.id.fragmenthome_recent_textmessage_timestamp)
        val content: TextView = view.findViewById(R.id.fragmenthome_recent_textmessage_content)
    }

    /**
     * The newest unseen text of the sender at this position.
     */
    fun getEvent(position: Int): WSDKEventModel = (messages[position] as Map<*, *>).keys.first() as WSDKEventModel

    private fun getUnseenCount(position: Int): Int = (messages[position] as Map<*, *>).values.first() as Int

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: context.layoutInflater.inflate(R.layout.row_item_recent_textmessage, parent, false).also {
            it.tag = ViewHolder(it)
        }
        val holder = view.tag as ViewHolder
        val event = getEvent(position)
        val count = getUnseenCount(position)

        // "Alice (3)": the sender and how many of their texts are unseen.
        holder.topName.text = "${event.endpointName ?: event.username ?: ""} ($count)"
        holder.content.text = (event as? WSDKTextEvent)?.content ?: ""
        holder.timestamp.text = event.startDate?.let {
            DateUtils.formatDateTime(context, it.time, DateUtils.FORMAT_SHOW_TIME)
        } ?: ""
        return view
    }
}
