/*
 * Shows a two-tab feed/map switcher whose slider animates by swapping between two ConstraintSets
 * cloned from two layouts. A tap on either image applies the matching set, records the active tab
 * in isMap, then notifies registered listeners. The listeners live in a synchronized set and are
 * copied under its lock before each notification, so a callback can add or remove listeners. isMap
 * is written into a SavedState parcel and read back on restore, which reapplies the map
 * constraints without animation. The view inflates the feed layout, so a fresh view starts on the
 * feed arrangement.
 */
package com.zalvidor.wave512.feed

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.AbsSavedState
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import com.zalvidor.wave512.R
import java.util.Collections

class FeedMapTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Transition length in milliseconds.
     */
    private val sliderAnimationDelay = 250L
    private var quickTransition = AutoTransition()
    var isMap = false

    private var feedConstraintSet: ConstraintSet = ConstraintSet()
    private var mapConstraintSet: ConstraintSet = ConstraintSet()
    private var listeners: MutableSet<OnTabClickListener> =
        Collections.synchronizedSet(mutableSetOf())

    init {
        quickTransition.duration = sliderAnimationDelay

        // These sets hold only constraints; applying one to feed_map_tab_layout moves the slider
        // between the two tab positions.
        feedConstraintSet.clone(context, R.layout.custom_upper_event_feed_view)
        mapConstraintSet.clone(context, R.layout.custom_upper_event_map_view)

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.custom_upper_event_feed_view, this, true)
        findViewById<ImageView>(R.id.feed_map_tab_feed).setOnClickListener(this)
        findViewById<ImageView>(R.id.feed_map_tab_map).setOnClickListener(this)
        // Returning false leaves touches on the slider unconsumed.
        findViewById<View>(R.id.feed_map_tab_slider).setOnTouchListener { _, _ -> false }
    }

    override fun onClick(v: View?) {
        // A null view or any other id skips the animation but still reaches
        // informListenersOfClick, which then notifies no one.
        when (v?.id) {
            R.id.feed_map_tab_feed -> animateSelectorToFeed()
            R.id.feed_map_tab_map -> animateSelectorToMap()
        }

        informListenersOfClick(v?.id)
    }

    private fun animateSelectorToFeed() {
        // Capturing the current bounds first makes the following applyTo animate over
        // quickTransition's 250 ms instead of jumping.
        TransitionManager.beginDelayedTransition(
            findViewById<ConstraintLayout>(R.id.feed_map_tab_layout),
            quickTransition
        )

        feedConstraintSet.applyTo(
            findViewById<ConstraintLayout>(R.id.feed_map_tab_layout)
        )
        isMap = false
    }

    /**
     * Public so callers can switch to the map in code; unlike a tap, this does not notify
     * listeners.
     */
    fun animateSelectorToMap() {
        TransitionManager.beginDelayedTransition(
            findViewById<ConstraintLayout>(R.id.feed_map_tab_layout),
            quickTransition
        )
        mapConstraintSet.applyTo(
            findViewById<ConstraintLayout>(R.id.feed_map_tab_layout)
        )
        isMap = true
    }

    /**
     * Hides every view referenced by the group.
     */
    fun hide() {
        val group = findViewById<Group>(R.id.feed_map_tab_group)
        group.visibility = View.GONE
    }

    fun disableButtons() {
        findViewById<ImageView>(R.id.feed_map_tab_feed).isEnabled = false
        findViewById<ImageView>(R.id.feed_map_tab_map).isEnabled = false
    }

    fun enableButtons() {
        findViewById<ImageView>(R.id.feed_map_tab_feed).isEnabled = true
        findViewById<ImageView>(R.id.feed_map_tab_map).isEnabled = true
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Falls back to EMPTY_STATE because SavedState requires a non-null super state.
        return SavedState(super.onSaveInstanceState() ?: AbsSavedState.EMPTY_STATE, isMap)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Expects the SavedState produced by onSaveInstanceState.
        val input: SavedState = state as SavedState
        super.onRestoreInstanceState(input.superState)
        isMap = input.isMap
        // Only the map arrangement is reapplied, since the inflated layout already matches the
        // feed.
        if (isMap) {
            mapConstraintSet.applyTo(findViewById<ConstraintLayout>(R.id.feed_map_tab_layout))
        }
    }

    private fun informListenersOfClick(integer: Int?) {
        for (listener in synchronized(listeners) { listeners.toList() }) {
            when (integer) {
                R.id.feed_map_tab_feed -> listener.onFeedClicked()
                R.id.feed_map_tab_map -> listener.onMapClicked()
            }
        }
    }

    fun addOnTabClickListener(listener: OnTabClickListener) {
        // Backed by a set, so adding the same listener twice keeps one entry.
        listeners.add(listener)
    }

    fun removeOnTabClickListener(listener: OnTabClickListener) {
        listeners.remove(listener)
    }

    interface OnTabClickListener {
        fun onFeedClicked()
        fun onMapClicked()
    }

    class SavedState: BaseSavedState {
        val isMap: Boolean

        constructor(source: Parcel) : super(source) {
            // A zero byte reads as false and any other value reads as true; it is read after the
            // superclass fields, in the order writeToParcel wrote them.
            this.isMap = source.readByte().toInt() != 0
        }

        constructor(superState: Parcelable, isMap: Boolean) : super(superState) {
            this.isMap = isMap
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // This write must stay after the superclass write so it matches the read order in the
            // Parcel constructor.
            out.writeByte((if (isMap) 1 else 0).toByte())
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(source: Parcel): SavedState {
                        return SavedState(source)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
