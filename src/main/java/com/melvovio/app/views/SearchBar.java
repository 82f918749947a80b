/*
 * Sets up a single-line field whose keyboard shows a search action. setTextChangedListener then
 * forwards each text change and each editor action to one listener. Each call adds another
 * TextWatcher but replaces the editor-action listener, so calling it twice reports each change
 * twice and submits once.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-line search field. Its TextChangedListener hears every change of the text and the
 * search (enter) key.
 */
public class SearchBar extends EditText {

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    public void setTextChangedListener(final TextChangedListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted at start: typing one character gives
                // 1, pasting abc gives 3, and deleting gives 0.
                listener.textChanged(s, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId is not checked, so any editor action submits the current text;
                // returning true marks the action as handled.
                listener.onQueryTextSubmit(getText().toString());
                return true;
            }
        });
    }

    public interface TextChangedListener {
        /**
         * @param count the number of characters that the change put in
         */
        void textChanged(CharSequence s, int count);

        void onQueryTextSubmit(String query);
    }
}
