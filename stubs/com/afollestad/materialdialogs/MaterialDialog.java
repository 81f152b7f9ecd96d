// Stand-in for afollestad material-dialogs 0.9.x (it needs the old support library, not served):
// a small working replacement on android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Built on AlertDialog, so its buttons are reached with getButton(AlertDialog.BUTTON_POSITIVE); in
 * the library MaterialDialog is not an AlertDialog and its buttons come from
 * getActionButton(DialogAction). This Builder keeps only a title, content, two buttons and one
 * text input.
 */
public class MaterialDialog extends AlertDialog {
    private final Builder builder;
    private EditText inputView;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.inputCallback != null) {
            inputView = new EditText(builder.context);
            inputView.setHint(builder.inputHint);
            inputView.setText(builder.inputPrefill);
            setView(inputView);
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (d, w) -> {
                if (builder.inputCallback != null) {
                    builder.inputCallback.onInput(this, inputView.getText());
                }
                if (builder.onPositive != null) {
                    builder.onPositive.onClick(this, DialogAction.POSITIVE);
                }
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (d, w) -> {
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, DialogAction.NEGATIVE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button positive = getButton(BUTTON_POSITIVE);
        if (inputView == null || builder.allowEmptyInput || positive == null) {
            return;
        }
        positive.setEnabled(inputView.length() > 0);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                positive.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText, inputHint, inputPrefill;
        private SingleButtonCallback onPositive, onNegative;
        private InputCallback inputCallback;
        private boolean allowEmptyInput;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.allowEmptyInput = allowEmptyInput;
            this.inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
