package com.melvovio.app.modules.conferencebag.util;

/**
 * Holder of the listener type of the e-mail dialog; only the type is used here.
 */
public class EmailDialog {

    public interface EmailDialogListener {
    }
}
