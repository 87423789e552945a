/*
 * Builds one map marker symbol per marker drawable and maps drawable ids to those symbols. Each
 * symbol starts as a colored circle. In the constructor, it is replaced by a picture symbol
 * rendered from the vector drawable when that succeeds, so a failed render keeps the circle.
 * Picture symbols are made by waiting on the async factory, so constructing the provider blocks
 * the calling thread until all seven attempts finish.
 */
package com.zalvidor.wave512.mapping.esri

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.esri.arcgisruntime.symbology.Symbol
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import java.util.concurrent.ExecutionException

/**
 * Size passed to every fallback circle symbol.
 */
private const val MARKER_SIZE = 24F

/**
 * Returns a Symbol appropriate to the marker state provided
 *
 * @param context Application or Activity Context
 */
class PictureMarkerSymbolProvider(context: Context) {

    /**
     * Fallback circles; each speaking variant shares its color with the matching non-speaking pin,
     * so the two look different only once picture symbols replace them.
     */
    private var selfMapPin: Symbol = getSimpleMarkerSymbol(context, R.color.summer_sky_2)
    private var mapPin: Symbol = getSimpleMarkerSymbol(context, R.color.regal_blue)
    private var mapPinOld: Symbol = getSimpleMarkerSymbol(context, R.color.yellow)
    private var speakingMapPin: Symbol = getSimpleMarkerSymbol(context, R.color.regal_blue)
    private var speakingMapPinOld: Symbol = getSimpleMarkerSymbol(context, R.color.yellow)
    private var emergencyPin: Symbol = getSimpleMarkerSymbol(context, R.color.flush_orange)
    private var speakingEmergencyPin: Symbol = getSimpleMarkerSymbol(context, R.color.flush_orange)

    init {
        val resources = context.resources
        // Runs after the field initializers above, so a picture symbol overwrites the fallback
        // circle rather than the reverse.
        initPictureMarkerSymbols(resources)
    }

    /**
     * Any drawable id not listed here falls back to the regular pin, mapPin.
     */
    fun getPictureMarkerSymbolForDrawableId(drawableId: Int): Symbol {
        return when (drawableId) {
            R.drawable.ic_map_me -> selfMapPin
            R.drawable.ic_map_pin -> mapPin
            R.drawable.ic_map_speaking -> speakingMapPin
            R.drawable.ic_map_pin_old -> mapPinOld
            R.drawable.ic_map_speaking_old -> speakingMapPinOld
            R.drawable.ic_map_pin_emergency -> emergencyPin
            R.drawable.ic_map_speaking_emergency -> speakingEmergencyPin
            else -> mapPin
        }
    }

    /**
     * Each replacement is independent, so a null from getMarkerSymbol leaves only that one field
     * at its circle.
     */
    private fun initPictureMarkerSymbols(resources: Resources) {
        getMarkerSymbol(resources, R.drawable.ic_map_me, "self")?.apply { selfMapPin = this }
        getMarkerSymbol(resources, R.drawable.ic_map_pin, "regular")?.apply { mapPin = this }
        getMarkerSymbol(resources, R.drawable.ic_map_speaking, "speaking")?.apply { speakingMapPin = this }
        getMarkerSymbol(resources, R.drawable.ic_map_pin_old, "old")?.apply { mapPinOld = this }
        getMarkerSymbol(resources, R.drawable.ic_map_speaking_old, "old speaking")?.apply {
            speakingMapPinOld = this
        }
        getMarkerSymbol(resources, R.drawable.ic_map_pin_emergency, "emergency")?.apply {
            emergencyPin = this
        }
        getMarkerSymbol(resources, R.drawable.ic_map_speaking_emergency, "emergency speaking")?.apply {
            speakingEmergencyPin = this
        }
    }

    private fun getSimpleMarkerSymbol(context: Context, color: Int): SimpleMarkerSymbol {
        return SimpleMarkerSymbol(
            SimpleMarkerSymbol.Style.CIRCLE,
            ContextCompat.getColor(context, color),
            MARKER_SIZE
        )
    }


    /**
     * Returns null when the wait is interrupted or the creation fails, and other exceptions
     * propagate.
     */
    private fun getMarkerSymbol(resources: Resources, drawableId: Int, debugName: String): PictureMarkerSymbol? {
        return try {
            val bitmapForVector = getBitmapForVector(resources, drawableId)
            // get() blocks until the async creation finishes.
            PictureMarkerSymbol.createAsync(BitmapDrawable(resources, bitmapForVector)).get()
        } catch (e: InterruptedException) {
            Log.i("Unable to properly initialize the $debugName map marker symbol")
            null
        } catch (e: ExecutionException) {
            Log.i("Unable to properly initialize the $debugName map marker symbol")
            null
        }
    }

    /**
     * Rasterizes a drawable at its intrinsic size, and returns null when the resource cannot be
     * loaded.
     */
    private fun getBitmapForVector(resources: Resources, drawableRes: Int): Bitmap? {
        val drawable = ResourcesCompat.getDrawable(resources, drawableRes, null)
        var bitmap: Bitmap? = null

        drawable?.let {
            bitmap = Bitmap.createBitmap(it.intrinsicWidth, it.intrinsicHeight, Bitmap.Config.ARGB_8888)
            bitmap?.let { theBitmap ->
                val canvas = Canvas(theBitmap)
                // A drawable with no bounds set has empty bounds and draws nothing, so this makes
                // it fill the whole bitmap.
                it.setBounds(0, 0, canvas.width, canvas.height)
                it.draw(canvas)
            }
        }
        return bitmap
    }
}
