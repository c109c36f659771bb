/*
 * Makes the device vibrate in a repeating pulse until it is stopped. There is one instance per
 * process, built on the application context. Start and stop go through the same vibrator, so
 * stopVibrating cancels the repeating waveform.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * 来电振动：按节奏重复振动，直到停止
 */
class VibratorFeature private constructor(context: Context) {

    /**
     * On API 31 and later the vibrator comes from VibratorManager's default.
     */
    private val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
    } else {
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    fun startVibrating() {
        // Repeats from index 0: one second on, one second off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(PATTERN, 0))
        } else {
            vibrator.vibrate(PATTERN, 0)
        }
    }

    fun stopVibrating() {
        vibrator.cancel()
    }

    companion object {
        /**
         * Waits 0 ms before the first pulse; repeat index 0 restarts the whole pattern.
         */
        private val PATTERN = longArrayOf(0, 1000, 1000)

        private var instance: VibratorFeature? = null

        /**
         * Synchronized so that concurrent first calls create one instance; it keeps the
         * application context, not the caller's.
         */
        @Synchronized
        fun getInstance(context: Context): VibratorFeature =
            instance ?: VibratorFeature(context.applicationContext).also { instance = it }
    }
}
