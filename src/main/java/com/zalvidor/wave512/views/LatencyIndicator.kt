/*
 * Shows a button that pulses in and out while the latency reported by the injected ConnectionQoS
 * is at or above MEDIUM_LATENCY, and hides itself otherwise. Each latency value arriving on the
 * main thread sets a shared flag and starts the looping fade animator; the animator's listeners
 * read that flag to decide whether to run again or hide the view. Tapping the button shows a toast
 * rating the current latency as medium or high.
 */
package com.zalvidor.wave512.views

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.zalvidor.wave512.ApplicationWave
import com.zalvidor.wave512.R
import com.zalvidor.wave512.thinclient.sdk.logging.Log
import com.zalvidor.wave512.thinclient.sdk.router.ConnectionQoS
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class LatencyIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageButton(context, attrs, defStyleAttr) {

    /**
     * Filled by the component injection in init, before any attach or click can use it.
     */
    @Inject lateinit var connectionQoS: ConnectionQoS

    private var latencyDisposable: Disposable? = null
    /**
     * Read by the animator listener; while true the fade keeps restarting, and once false the view
     * hides when the current run ends.
     */
    private var animateTransparency: Boolean = false
    private val transparencyAnimator: ValueAnimator

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new subscription is made on each attach and disposed on detach, so updates stop while
        // the view is off screen.
        latencyDisposable = connectionQoS.latency
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { this.latencyUpdated(it) }
            .subscribe()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        latencyDisposable?.dispose()
        // The flag is cleared before cancel so the end callback that follows takes the hide branch
        // instead of restarting the animation.
        animateTransparency = false
        transparencyAnimator.cancel()
    }

    private fun latencyUpdated(latency: Int) {
        Log.v("Latency updated: $latency")

        // A value below the threshold does not stop the animator directly; the repeat and end
        // listeners finish it on its next pass.
        animateTransparency = latency >= MEDIUM_LATENCY
        if (latency >= MEDIUM_LATENCY) {
            if (!transparencyAnimator.isStarted) {
                transparencyAnimator.start()
            }
            // The image level is only changed for values at or above the threshold, for example
            // 1200 sets level 1200.
            updateIcon(latency)
        }
    }

    private fun updateIcon(latency: Int) {
        setImageLevel(latency)
    }

    init {
        ApplicationWave.instance.component.inject(this)
        transparencyAnimator = AnimatorInflater.loadAnimator(context, R.animator.latency_indicator) as ValueAnimator
        transparencyAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            // Values above 255 fade back out, so one run over 0..510 pulses the icon
            setImageAlpha(if (value > 255) 510 - value else value)
        }
        transparencyAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
            }

            // Restarting here is what makes the pulse loop for as long as latency stays high.
            override fun onAnimationEnd(animation: Animator) {
                if (animateTransparency) {
                    transparencyAnimator.start()
                } else {
                    visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {
                if (!animateTransparency) {
                    transparencyAnimator.end()
                }
            }
        })
        // Starts hidden and transparent until the first value at or above MEDIUM_LATENCY starts
        // the animator.
        visibility = View.GONE
        imageAlpha = 0
        setOnClickListener {
            val res = resources
            val latency = connectionQoS.latency.blockingFirst()
            // For example 1200 gives the medium text and 1600 the high text.
            val level = if (latency >= HIGH_LATENCY) res.getString(R.string.latency_high) else res.getString(R.string.latency_medium)
            val description = res.getString(R.string.latency_description)
            val format = res.getString(R.string.latency_toast_format, level, description)

            Toast.makeText(context, format, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Thresholds are compared directly with the emitted latency values.
         */
        const val MEDIUM_LATENCY = 1000L
        const val HIGH_LATENCY = 1500L
    }
}
