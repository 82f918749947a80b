/*
 * Dialog whose title, message, optional text input and two buttons are configured through setters
 * that only store values. onCreate runs when the dialog is first shown, then reads those fields
 * and applies them to the inflated views. Setters must therefore be called before showing, and the
 * button getters and getInput only work afterwards. For each text, a string takes precedence over
 * a resource id, and any int still at INVALID is skipped. Button clicks are routed through this
 * class to the caller's positive or negative listener.
 */
package com.melvovio.app.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.utils.StringUtil;
import com.melvovio.initialsetupalcatellucent5265.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Sentinel for int fields, meaning the caller never set them. Because -1 is also the color int
     * 0xFFFFFFFF (opaque white), passing white to any color setter is treated as unset and nothing
     * is applied.
     */
    private static final int INVALID = -1;

    private Context context;
    private TextView titleTextView;
    private EditText inputEditText;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;
    private String title;
    private String message;
    private int titleId = INVALID;
    private int positiveButtonId = INVALID;
    private int negativeButtonId = INVALID;
    private int messageId = INVALID;
    private int hintMessageId = INVALID;
    private String hintMessage;
    private int inputType = INVALID;
    private String positiveButtonLabel;
    private String negativeButtonLabel;
    private INegativeButtonClickListener negativeButtonClickListener;
    private IPositiveButtonClickListener positiveButtonClickListener;
    /**
     * Fixed at construction. When false, the input field is never looked up, so inputEditText
     * stays null and the hint, input type and input text settings are ignored.
     */
    private boolean inputDialog;
    private int inputMessageId = INVALID;
    private String inputMessage;
    private int positiveButtonTextColor = INVALID;
    private int negativeButtonTextColor = INVALID;
    private int positiveButtonBackgroundColor = INVALID;
    private int negativeButtonBackgroundColor = INVALID;
    private int backgroundColor = INVALID;

    public CustomDialog(@NonNull Context context, boolean inputDialog) {
        super(context);
        this.context = context;
        this.inputDialog = inputDialog;
    }

    public void setPositiveButton(int id) {
        positiveButtonId = id;
    }

    public void setNegativeButton(int id) {
        negativeButtonId = id;
    }

    public void setMessage(int id) {
        messageId = id;
    }

    public void setMessage(String text) {
        message = text;
    }

    /**
     * Overrides Dialog.setTitle without calling super, so the id is shown in the layout's tv_title
     * view during onCreate rather than as the window title.
     */
    @Override
    public void setTitle(int id) {
        titleId = id;
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setPositiveButton(String label) {
        positiveButtonLabel = label;
    }

    public void setNegativeButton(String label) {
        negativeButtonLabel = label;
    }

    public void setPositiveButtonClickListener(IPositiveButtonClickListener listener) {
        positiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(INegativeButtonClickListener listener) {
        negativeButtonClickListener = listener;
    }

    public void setHintMessageId(int id) {
        hintMessageId = id;
    }

    public void setHintMessage(String message) {
        hintMessage = message;
    }

    public void setInputType(int type) {
        inputType = type;
    }

    public void setInputMessageId(int id) {
        inputMessageId = id;
    }

    public void setInputMessage(String message) {
        inputMessage = message;
    }

    /**
     * Null until onCreate has run, since the buttons are only found once the layout is inflated
     * there.
     */
    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Reached only after onCreate attached this as a button's click listener, which it does
        // only when the matching listener is non-null, so neither call here sees a null listener.
        switch (view.getId()) {
            case R.id.bt_negative:
                negativeButtonClickListener.onNegativeButtonClick(view);
                break;
            case R.id.bt_positive:
                positiveButtonClickListener.onPositiveButtonClick(view);
                break;
        }
    }

    public void setPositiveButtonTextColor(int color) {
        positiveButtonTextColor = color;
    }

    public void setNegativeButtonTextColor(int color) {
        negativeButtonTextColor = color;
    }

    public void setPositiveButtonBackgroundColor(int color) {
        positiveButtonBackgroundColor = color;
    }

    public void setNegativeButtonBackgroundColor(int color) {
        negativeButtonBackgroundColor = color;
    }

    /**
     * For an input dialog this must be called after onCreate, because inputEditText is null before
     * then; a non-input dialog always gets an empty string.
     */
    @NonNull
    public String getInput() {
        return inputDialog ? inputEditText.getText().toString() : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_info_dialog);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        messageTextView = (TextView) findViewById(R.id.tv_message);
        positiveButton = (Button) findViewById(R.id.bt_positive);
        negativeButton = (Button) findViewById(R.id.bt_negative);

        if (INVALID != backgroundColor) {
            findViewById(android.support.constraint.R.id.parent).setBackgroundColor(backgroundColor);
        }

        // A title string that passes StringUtil.isNullOREmpty wins over titleId, and the id is
        // used only as a fallback. With neither set, the view's visibility is left as the layout
        // defines it. The message, hint, input text and button labels below follow the same order.
        if (!StringUtil.isNullOREmpty(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        } else if (INVALID != titleId) {
            titleTextView.setText(titleId);
            titleTextView.setVisibility(View.VISIBLE);
        }

        if (!StringUtil.isNullOREmpty(message)) {
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        } else if (INVALID != messageId) {
            messageTextView.setText(messageId);
            messageTextView.setVisibility(View.VISIBLE);
        }

        if (inputDialog) {
            // Looked up only here, so getInput depends on this branch having run.
            inputEditText = (EditText) findViewById(R.id.et_input);
            inputEditText.setVisibility(View.VISIBLE);

            if (!StringUtil.isNullOREmpty(hintMessage)) {
                inputEditText.setHint(hintMessage);
            } else if (INVALID != hintMessageId) {
                inputEditText.setHint(hintMessageId);
            }

            // The stored value is passed unchanged to EditText.setInputType, so it must be a valid
            // InputType combination.
            if (INVALID != inputType) {
                inputEditText.setInputType(inputType);
            }

            if (!StringUtil.isNullOREmpty(inputMessage)) {
                inputEditText.setText(inputMessage);
            } else if (INVALID != inputMessageId) {
                inputEditText.setText(inputMessageId);
            }
        }

        if (!StringUtil.isNullOREmpty(positiveButtonLabel)) {
            positiveButton.setText(positiveButtonLabel);
            positiveButton.setVisibility(View.VISIBLE);
        } else if (INVALID != positiveButtonId) {
            positiveButton.setText(positiveButtonId);
            positiveButton.setVisibility(View.VISIBLE);
        }
        if (INVALID != positiveButtonTextColor) {
            positiveButton.setTextColor(positiveButtonTextColor);
        }
        if (INVALID != positiveButtonBackgroundColor) {
            positiveButton.setBackgroundColor(positiveButtonBackgroundColor);
        }
        // The click listener is attached only when a caller listener exists. A visible button
        // without one does nothing on tap, and onClick never dispatches to a null listener.
        if (null != positiveButtonClickListener) {
            positiveButton.setOnClickListener(this);
        }

        if (!StringUtil.isNullOREmpty(negativeButtonLabel)) {
            negativeButton.setText(negativeButtonLabel);
            negativeButton.setVisibility(View.VISIBLE);
        } else if (INVALID != negativeButtonId) {
            negativeButton.setText(negativeButtonId);
            negativeButton.setVisibility(View.VISIBLE);
        }
        if (INVALID != negativeButtonTextColor) {
            negativeButton.setTextColor(negativeButtonTextColor);
        }
        if (INVALID != negativeButtonBackgroundColor) {
            negativeButton.setBackgroundColor(negativeButtonBackgroundColor);
        }
        if (null != negativeButtonClickListener) {
            negativeButton.setOnClickListener(this);
        }
    }

    /**
     * Callbacks receive the clicked button view. Register them before the dialog is shown, because
     * onCreate decides then whether to wire up each button.
     */
    public interface IPositiveButtonClickListener {
        void onPositiveButtonClick(View view);
    }

    public interface INegativeButtonClickListener {
        void onNegativeButtonClick(View view);
    }
}
