/*
 * A DialogFragment base class that forwards its lifecycle calls to a DarkBlurDialogFragmentHelper
 * created in onCreate, so the helper must not be used before onCreate runs. Every override calls
 * super first except onDismiss, which lets the helper act before the dialog is dismissed.
 */
package com.telratix.loopdmodules.view

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.telratix.loopdmodules.R
import com.telratix.loopdmodules.util.DarkBlurDialogFragmentHelper

/**
 * Base class to replace {@link DialogFragment} and blur the background
 */
open class BlurDialogFragment : DialogFragment() {

    /** Helper class to do the dirty job */
    private lateinit var helper: DarkBlurDialogFragmentHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = DarkBlurDialogFragmentHelper(this)
        helper.onCreate()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        helper.onActivityCreated()
    }

    override fun onStart() {
        super.onStart() // change the window animations
        // dialog is null when the fragment is not shown as a dialog, so the fade animation is then
        // skipped.
        if (dialog != null) {
            val window = dialog!!.getWindow()
            window!!.setWindowAnimations(R.style.dialog_animation_fade)
        }
        helper.onStart()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        helper.onDismiss()
        super.onDismiss(dialog)
    }
}
