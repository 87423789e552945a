/*
 * Holds one RecyclerView row view and looks up its radio button once, when the holder is created.
 */
package com.zalvidor.wave512.adapters

import android.view.View
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.zalvidor.wave512.R

/**
 * ViewHolder class for the RecyclerView
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val frequencyItem: RadioButton = itemView.findViewById(R.id.frequency_item)
}
