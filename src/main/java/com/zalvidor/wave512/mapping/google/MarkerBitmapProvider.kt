/*
 * Loads every marker icon once when constructed and hands them out by drawable id. Five are
 * decoded with BitmapFactory and two are drawn from drawables onto a new bitmap. Any field can be
 * null if loading fails, and the map view asserts non-null with !! when it builds a descriptor.
 */
package com.zalvidor.wave512.mapping.google

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.res.ResourcesCompat
import com.zalvidor.wave512.R

class MarkerBitmapProvider(resources: Resources) {

    private val mapPin: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.ic_map_pin)
    private val mapPinOld: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.ic_map_pin_old)
    private val speakingMapPinOld: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.ic_map_speaking_old)
    private val speakingMapPin: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.ic_map_speaking)
    private val selfMapPin: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.ic_map_me)
    private val emergencyPin: Bitmap? = getBitmapForVector(resources, R.drawable.ic_map_pin_emergency)
    private val speakingEmergencyPin: Bitmap? = getBitmapForVector(resources, R.drawable.ic_map_speaking_emergency)

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap; returns null when the
     * drawable cannot be loaded.
     */
    private fun getBitmapForVector(resources: Resources, drawableResource: Int): Bitmap? {
        var bitmap: Bitmap? = null
        ResourcesCompat.getDrawable(resources, drawableResource, null)?.let { vectorDrawable ->
            bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)?.also {
                val canvas = Canvas(it)
                vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
                vectorDrawable.draw(canvas)
            }
        }
        return bitmap
    }

    /**
     * An id not listed here falls back to the plain map pin.
     */
    fun getBitmapForDrawableId(drawableId: Int) = when (drawableId) {
        R.drawable.ic_map_pin -> mapPin
        R.drawable.ic_map_pin_old -> mapPinOld
        R.drawable.ic_map_speaking -> speakingMapPin
        R.drawable.ic_map_speaking_old -> speakingMapPinOld
        R.drawable.ic_map_me -> selfMapPin
        R.drawable.ic_map_pin_emergency -> emergencyPin
        R.drawable.ic_map_speaking_emergency -> speakingEmergencyPin
        else -> mapPin
    }
}
