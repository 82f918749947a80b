/*
 * Shows a dialog that asks for one line of text and passes it to a caller-supplied callback when
 * OK is pressed, while Cancel only closes it. The constructor stores the context and callback.
 * onCreate inflates the layout and fills in the localized title, body and hint. It then colours
 * both buttons from LO values and sizes the window to a fraction of the display width. Both
 * buttons use this dialog as their click listener, and onClick tells them apart by view id.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.initialsetupalcatellucent5265.R;

public class ManualInputDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText editText;
    private String oldEmail;
    private ManualInputCallback callback;
    private EmailDialog.EmailDialogListener listener;

    public ManualInputDialog(@NonNull Context context, ManualInputCallback callback) {
        super(context, R.style.transparentDialogTheme);
        // Window features must be requested before any content is added, and content is only set
        // later in onCreate, so this call in the constructor is early enough.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
        this.callback = callback;


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater li = getLayoutInflater();
        View content = li.inflate(R.layout.confbag_dialog, null);

        editText = (EditText) content.findViewById(R.id.email);
        // The title view is looked up by a support-library id rather than an app id, so the
        // inflated layout must use that id for the title to be found and shown.
        Localization.setText(content, android.support.v4.R.id.title, "leadtracking_alert_title_enter_code");
        Localization.setText(content, R.id.description, "leadtracking_alert_body_enter_code");
        Localization.setHint(content, R.id.email, "leadtracking_alert_placeholder_enter_code", R.string.add);

        UI.show(android.support.v4.R.id.title, content);
        content.setBackgroundColor(LO.getLo("launcherBackgroundColor"));

        Button ok = (Button) content.findViewById(R.id.ok);
        ok.setBackgroundColor(LO.getLo("topTabBackgroundcolor"));
        ok.setTextColor(LO.getLo("topTabTextColor"));
        ok.setOnClickListener(this);
        Button cancel = (Button) content.findViewById(R.id.cancel);
        cancel.setBackgroundColor(LO.getLo("topTabBackgroundcolor"));
        cancel.setTextColor(LO.getLo("topTabTextColor"));
        cancel.setOnClickListener(this);

        // The context given to the constructor must be an Activity, otherwise this cast throws
        // when the dialog is first shown.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        // 3/5 of the screen width on tablets, 4/5 on phones
        int myWidth = (display.getWidth() / 5) * (App.tablet ? 3 : 4);
        // The width is divided before it is multiplied, so the result is truncated: a 1082-pixel
        // phone display gives 1082 / 5 = 216, and 216 * 4 = 864. The height fills the parent.
        setContentView(content, new ViewGroup.LayoutParams(myWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(@NonNull View view) {
        if (view.getId() == R.id.ok) {
            // The text is passed exactly as typed, including when it is empty. The callback runs
            // before the dialog is dismissed, so a callback set to null would throw here and the
            // dialog would stay open.
            callback.manualInputReceived(editText.getText().toString());
            this.dismiss();
        } else if (view.getId() == R.id.cancel) {
            this.dismiss();
        }
    }

    /**
     * Implemented by callers to receive the entered code once OK is pressed.
     */
    public interface ManualInputCallback {
        void manualInputReceived(String code);
    }
}
