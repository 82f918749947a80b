/*
 * Stateless Android helpers for network checks, user messages, vibration, dp conversion, image
 * tinting, pressed-state backgrounds, email and dialer intents, screen metrics, the time-zone
 * offset and hiding the keyboard. showToast and showCrouton both get their text from getString,
 * which prefers a literal string over a resource id; when neither is given, they log a warning
 * instead of showing anything. Recoloring unwraps a BitmapDrawable to its bitmap, filters that
 * into a new bitmap and wraps the result again, while any other drawable is tinted in place.
 * Several entry points accept a null context, activity or view and then do nothing.
 */
package com.telratix.loopdmodules.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.support.v4.view.ViewCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object GeneralUtil {

    val TAG: String = this.javaClass.simpleName

    /**
     * Returns true only when a context is given and the active network reports itself both
     * connected and available; a null context or no active network gives false.
     */
    fun haveInternet(context: Context?): Boolean {
        var result = false
        if (context != null) {
            val connManager = context.applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = connManager.activeNetworkInfo
            if (info != null)
                if (info.isConnected && info.isAvailable)
                    result = true
        }
        return result
    }

    /** Show a "Toast" text message.
     *  Prioritize raw string (no.1 param) over the resource id. */
    fun showToast(
            context: Context?,
            text: String?,
            resId: Int?,
            duration: Int,
            vararg strParams: Any) {

        // A null context skips both the toast and the warning log.
        context?.let {
            // Text wins over resId, and strParams only fill in a resource string, so with text
            // "Saved" any resId and params are ignored.
            val warningString = GeneralUtil.getString(context, text, resId, *strParams)
            if (warningString != null) {
                Toast.makeText(context, warningString, duration).show()
            } else {
                Log.w(TAG, "ignore an empty toast")
            }
        }
    }

    fun showCrouton(
            activity: Activity?,
            text: String?,
            resId: Int?,
            viewgroup: ViewGroup?,
            vararg strParams: Any) {
        activity?.let {
            val warningString = GeneralUtil.getString(activity, text, resId, *strParams)
            if (warningString != null) {
                // Uses the CONFIRM style and passes viewgroup to Crouton unchanged.
                val crouton = Crouton.makeText(activity, warningString, Style.CONFIRM, viewgroup)
                crouton.show()
            } else {
                Log.w(TAG, "ignore an empty crouton")
            }
        }
    }

    /**
     * The default pulse is 200 ms, and a null context does nothing.
     */
    fun vibrate(context: Context?, duration: Long = 200) {
        context?.let {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(duration)
        }
    }

    /**
     * Resolves text first, then resId formatted with strParams when any are given, and otherwise
     * null; callers treat null as nothing to show.
     */
    fun getString(
            context: Context,
            text: String?,
            resId: Int?,
            vararg strParams: Any): String? {

        if (text != null) {
            return text
        } else if (resId != null) {
            // With no params the plain lookup is used, so format specifiers in such a resource
            // come back unformatted.
            return if (strParams.isEmpty()) context.getString(resId)
                   else context.getString(resId, *strParams)
        } else {
            return null
        }
    }

    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // 160 dpi is the baseline density, so 10 dp on a 480 dpi screen gives 10 * 3 = 30 px.
        // Dividing by it as a float keeps the ratio fractional: 240 dpi gives 1.5, not 1.
        return dp * (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }

    /** This helper function handle difference of view id approach
     * around Android API 17. */
    fun generateViewIdDependOnSDKVersion(): Int {
        // Below API 17 the ViewCompat generator is used, and from API 17 on the platform
        // View.generateViewId.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    ViewCompat.generateViewId()
                else
                    View.generateViewId()
    }

    /**
     * For a BitmapDrawable, a new tinted drawable is returned and the source bitmap is not drawn
     * on. Any other drawable gets an SRC_ATOP filter set on itself and is returned, so the
     * caller's instance changes.
     */
    fun changeImageColor(
            context: Context,
            sourceDrawable: Drawable,
            color: Int): Drawable {
        if (sourceDrawable is BitmapDrawable) {
            val sourceBitmap = GeneralUtil.convertDrawableToBitmap(sourceDrawable)
            val bitmap = GeneralUtil.changeImageColor(sourceBitmap, color)
            return GeneralUtil.convertBitmapToDrawable(context, bitmap)
        } else {
            sourceDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        return sourceDrawable
    }

    fun changeImageColor(sourceBitmap: Bitmap, color: Int): Bitmap {

        // A new mutable bitmap: a Canvas refuses an immutable one, such as a decoded source.
        val resultBitmap = Bitmap.createBitmap(
                sourceBitmap.width,
                sourceBitmap.height,
                Bitmap.Config.ARGB_8888)
        val p = Paint()
        // Multiplies each RGB channel by the matching channel of color over 255, then adds
        // 0x000001 and keeps alpha; white through color 0xFF8000 gives (255, 128, 1).
        val filter = LightingColorFilter(color, 1)
        p.colorFilter = filter

        val canvas = Canvas(resultBitmap)
        // Draws at the origin without scaling, so the result matches the source size.
        canvas.drawBitmap(sourceBitmap, 0f, 0f, p)

        return resultBitmap
    }

    /** Create a "Drawable" object from "Bitmap". */
    fun convertBitmapToDrawable(context: Context, bitmap: Bitmap): Drawable {
        // Passing resources lets the drawable take the display density.
        return BitmapDrawable(context.resources, bitmap)
    }

    /** Create a "Bitmap" object from "drawable". */
    fun convertDrawableToBitmap(drawable: Drawable): Bitmap {
        val bitmap: Bitmap
        // A BitmapDrawable yields its own bitmap instance, not a copy.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            bitmap = drawable.bitmap
        } else {
            // Otherwise the drawable is rasterized at its current bounds size; those bounds must
            // be non-empty, since createBitmap rejects zero width or height.
            bitmap = Bitmap.createBitmap(drawable.getBounds().width(),
                    drawable.getBounds().height(),
                    Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Moves the bounds to the origin so the whole drawable lands on the canvas; the
            // drawable keeps these new bounds afterwards.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
            drawable.draw(canvas)
        }
        return bitmap
    }

    fun createStateListDrawable(normal: Drawable, pressed: Drawable): StateListDrawable {
        val states = StateListDrawable()
        // StateListDrawable uses the first matching state set, and the empty set matches every
        // state, so pressed must be added before the normal fallback.
        states.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        states.addState(intArrayOf(), normal)
        return states
    }

    fun composeEmail(
            activity: Activity,
            emailAddresses: Array<String>,
            subject: String,
            bodyText: String) {

        // ACTION_SEND with the message/rfc822 type steers the chooser toward mail apps; the
        // chooser title is fixed English text.
        val i = Intent(Intent.ACTION_SEND)
        i.type = "message/rfc822"
        i.putExtra(Intent.EXTRA_EMAIL, emailAddresses)
        i.putExtra(Intent.EXTRA_SUBJECT, subject)
        i.putExtra(Intent.EXTRA_TEXT, bodyText)

        try {
            activity.startActivity(Intent.createChooser(i, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    fun composeEmail(
            activity: Activity,
            emailAddress: String,
            subject: String,
            bodyText: String) {

        // Wraps the single address in a one-element array.
        GeneralUtil.composeEmail(activity, arrayOf(emailAddress), subject, bodyText)
    }

    fun composePhoneCall(activity: Activity?, number: String) {
        activity?.let {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            val intentDial = Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + number))
            activity.startActivity(intentDial)
        }
    }

    /**
     * With a null activity, the fresh DisplayMetrics is returned unfilled.
     */
    fun getScreenSize(activity: Activity?): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        activity?.let {
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        return displayMetrics
    }

    /**
     * The Date is an instant, so the GMT calendar does not shift it. The offset comes from the
     * formatter's default time zone, so the result is the device's current offset, including
     * daylight saving.
     */
    fun getTimezoneOffset(): String {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
        val currentLocalTime = calendar.time

        val formatter = SimpleDateFormat("ZZZZZ", Locale.getDefault())
        return formatter.format(currentLocalTime)
    }

    fun hideSoftKeyboard(windowView: View?) {
        windowView?.let {
            val softKeyboard =
                    windowView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The view's window token tells the input method which window to close; flag 0 adds no
            // conditions.
            softKeyboard.hideSoftInputFromWindow(windowView.windowToken, 0)
        }
    }
}
