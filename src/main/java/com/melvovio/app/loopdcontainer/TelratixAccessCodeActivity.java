/*
 * Runs the access-code screen: a code is typed, or arrives in an extra, and is submitted. A worker
 * thread then sends it to getApp and lets AppParser store the answer. Next it searches the local
 * events table for an event with that code. Back on the main thread, it re-enables the button and
 * either opens the event through TelratixContainerApp.openEventId or shows a localized toast. The
 * button stays disabled while a request runs, so a second tap cannot start a parallel one.
 */
package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.TelratixContainerApp;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for an access code, loads the app data of that code and opens the code's event. The extra
 * "accessCode" fills in the code and submits it at once.
 */
public class TelratixAccessCodeActivity extends AppCompatActivity {

    public static final String API_GET_APP = "getApp";

    private EditText codeInput;
    private TelratixContainerButton submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_code);
        // The database is opened before the worker thread queries the events table.
        DB.openDataBase(this);

        codeInput = (EditText) findViewById(R.id.accesscode_input);
        submit = (TelratixContainerButton) findViewById(R.id.accesscode_submit);
        Localization.setHint(codeInput, "accesscode_hint_code", R.string.accesscode_hint);
        Localization.setText(submit, "accesscode_button_submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit(codeInput.getText().toString().trim());
            }
        });

        String accessCode = getIntent().getStringExtra("accessCode");
        // The automatic submit happens only on first creation, so recreating the activity, for
        // example on rotation, does not send the code again.
        if (savedInstanceState == null && !StringUtil.isNullOREmpty(accessCode)) {
            codeInput.setText(accessCode);
            submit(accessCode.trim());
        }
    }

    private void submit(final String code) {
        if (StringUtil.isNullOREmpty(code)) {
            showMessage("accesscode_alert_message_empty", R.string.accesscode_empty);
            return;
        }
        // The button stays disabled until the result Runnable on the UI thread turns it back on.
        submit.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("accesscode", code));
                String result = Internet.request(API_GET_APP, params, TelratixAccessCodeActivity.this);
                try {
                    // The answer is parsed from its UTF-8 bytes. An IOException is only printed,
                    // and the lookup below still runs against whatever earlier loads stored.
                    new AppParser(getApplicationContext()).parseGetApp(new ByteArrayInputStream(result.getBytes("UTF-8")));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Codes are compared without case: links arrive lowercased.
                final TCObject event = DB.getFirstObject("events", "accesscode = ? COLLATE NOCASE", new String[]{code});
                // Views may only be changed on the UI thread, so the outcome is handed over with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit.setEnabled(true);
                        // An event without an id means no stored event carries this code, so the
                        // user sees the "unknown" message.
                        if (event.has("id")) {
                            TelratixContainerApp.openEventId(TelratixAccessCodeActivity.this, event.get("id"));
                        } else {
                            showMessage("accesscode_alert_message_unknown", R.string.accesscode_unknown);
                        }
                    }
                });
            }
        }).start();
    }

    private void showMessage(String key, int fallbackId) {
        // The text is looked up by key, and the resource fallbackId is passed along for when the
        // key has no localization.
        Toast.makeText(this, Localization.getStringByName(this, key, fallbackId), Toast.LENGTH_LONG).show();
    }
}
