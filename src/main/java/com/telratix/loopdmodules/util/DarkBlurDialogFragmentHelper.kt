package com.telratix.loopdmodules.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.DialogFragment
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

/**
 * While the dialog of the fragment shows, a darkened, blurred copy of the activity's window lies
 * over the activity, behind the dialog.
 */
class DarkBlurDialogFragmentHelper(private val fragment: DialogFragment) {

    private var blurred: Bitmap? = null
    private var blurView: ImageView? = null

    /**
     * Takes the copy now, while the activity still shows without the dialog.
     */
    fun onCreate() {
        blurred = blurWindow()
    }

    /**
     * The blurred copy does the darkening, so the dialog window's own dimming is switched off.
     */
    fun onActivityCreated() {
        fragment.dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun onStart() {
        if (blurView != null) return
        val bitmap = blurred ?: blurWindow() ?: return
        val decor = fragment.activity?.window?.decorView as? ViewGroup ?: return
        blurred = bitmap
        blurView = ImageView(decor.context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            setImageBitmap(bitmap)
        }
        decor.addView(blurView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                       ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun onDismiss() {
        blurView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        blurView = null
        blurred = null
    }

    /**
     * Null while the activity's window has not been laid out.
     */
    private fun blurWindow(): Bitmap? {
        val decor = fragment.activity?.window?.decorView ?: return null
        if (decor.width == 0 || decor.height == 0) return null
        val full = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(full))
        val width = maxOf(1, decor.width / DOWNSCALE)
        val height = maxOf(1, decor.height / DOWNSCALE)
        val small = Bitmap.createScaledBitmap(full, width, height, true)

        val pixels = IntArray(width * height)
        val buffer = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        small.recycle()
        full.recycle()
        boxBlur(pixels, buffer, height, width, width, 1)
        boxBlur(buffer, pixels, width, height, 1, width)

        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        Canvas(result).drawColor(DARKEN_COLOR)
        return result
    }

    /**
     * Averages every pixel of each line with its RADIUS neighbours on either side. A line starts
     * at line * lineStep; its pixels lie step apart.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, lines: Int, length: Int, lineStep: Int, step: Int) {
        for (line in 0 until lines) {
            val start = line * lineStep
            for (i in 0 until length) {
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                val from = maxOf(0, i - RADIUS)
                val to = minOf(length - 1, i + RADIUS)
                for (k in from..to) {
                    val color = src[start + k * step]
                    a += color ushr 24
                    r += (color shr 16) and 0xFF
                    g += (color shr 8) and 0xFF
                    b += color and 0xFF
                }
                val n = to - from + 1
                dst[start + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    companion object {
        private const val DOWNSCALE = 8
        private const val RADIUS = 4
        private const val DARKEN_COLOR = 0x80000000.toInt()
    }
}
