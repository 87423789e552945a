/*
 * Restyles a Snackbar with margins, a drawable background, elevation and an action text color. It
 * is offered both as an extension and as a plain call for Java callers.
 */
package com.zalvidor.wave512.util

import android.util.TypedValue
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.snackbar.Snackbar
import com.zalvidor.wave512.R

/**
 * Utility class for [Snackbar] material customizations.
 */
object SnackbarHelper {

    private const val MARGIN = 12f
    private const val ELEVATION = 6f

    @JvmStatic
    fun Snackbar.configureForMaterial() = with(view) {
        val context = this@configureForMaterial.context
        // MARGIN is in dp and is converted to pixels for the screen density. For example, 12 dp at
        // density 2.0 gives 24 px.
        val pxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN, context.resources.displayMetrics).toInt()

        // This cast throws if the snackbar view's layout params do not carry margins.
        val layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
            setMargins(pxSize, pxSize, pxSize, pxSize)
        }

        // Setting layoutParams again makes the view apply the changed margins.
        this.layoutParams = layoutParams
        background = context.getDrawable(R.drawable.snackbar_bg)
        ViewCompat.setElevation(this, ELEVATION)
        this@configureForMaterial.setActionTextColor(ContextCompat.getColor(context, R.color.summer_sky_2))
        // Returns the same snackbar so calls can be chained.
        return@with this@configureForMaterial
    }

    /**
     * The same setup, called as SnackbarHelper.configureForMaterial(snackbar).
     */
    @JvmName("configureSnackbarForMaterial")
    fun configureForMaterial(snackbar: Snackbar): Snackbar = snackbar.configureForMaterial()
}
