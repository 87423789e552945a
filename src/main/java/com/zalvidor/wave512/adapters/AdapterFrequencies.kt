/*
 * Shows frequencies in a RecyclerView, narrowed by a case-insensitive name filter, with at most
 * one entry selected. Binding checks the row that equals selectedFrequency. Any check change on a
 * row makes that row the selection, redraws the list and passes the frequency to listener.
 */
package com.zalvidor.wave512.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.router.protocol.types.Frequency

class AdapterFrequencies(
        private val frequencies: List<Frequency>,
        private var selectedFrequency: Frequency?,
        val context: Context,
        val listener: (Frequency) -> Unit
) :
        RecyclerView.Adapter<ViewHolder>() {

    /**
     * This is the working copy shown on screen; filter replaces it and leaves frequencies
     * untouched.
     */
    private var filteredFrequencies: MutableList<Frequency> = frequencies.toMutableList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cell: View = LayoutInflater.from(context).inflate(R.layout.row_item_frequency, parent, false)
        return ViewHolder(cell)
    }

    override fun getItemCount(): Int {
        return filteredFrequencies.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val frequencyString = filteredFrequencies[position].name()

        // Clears the old listener first, so setting isChecked on a recycled holder does not
        // trigger a selection.
        holder.frequencyItem.setOnCheckedChangeListener(null)
        holder.frequencyItem.isChecked = filteredFrequencies[position] == selectedFrequency
        holder.frequencyItem.text = frequencyString

        // Any check change, including unchecking, selects this row. The position is captured at
        // bind time, and the full redraw rebinds every row.
        holder.frequencyItem.setOnCheckedChangeListener { _, _ ->
            selectedFrequency = filteredFrequencies[position]
            notifyDataSetChanged()
            listener(selectedFrequency!!)
        }
    }

    fun filter(frequencyFilter: String?) {
        // Null shows everything; a filter of "ch" keeps names containing ch in any letter case.
        filteredFrequencies = if (frequencyFilter != null) {
            frequencies.filter { frequencyItem -> frequencyItem.name().contains(frequencyFilter, ignoreCase = true) }
                    .toMutableList()
        } else {
            frequencies.toMutableList()
        }

        notifyDataSetChanged()
    }

    fun setSelectedFrequency(frequency: Frequency?) {
        selectedFrequency = frequency
        notifyDataSetChanged()
    }
}
