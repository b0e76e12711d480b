/*
 * Builder-style confirmation dialog. The setters store texts and the listener and return the
 * dialog for chaining; onCreate applies them when the dialog is first shown, so they must be
 * called before show. A null button text keeps the label from the layout.
 */
package com.wellara.duidui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellara.duidui.R;

/**
 * Asks the user to confirm. Either button closes the dialog and reports true for confirm, false
 * for cancel.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private String content;
    private String confirmText;
    private String cancelText;
    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean confirm);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public ConfirmDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        TextView submit = (TextView) findViewById(R.id.submit);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        ((TextView) findViewById(R.id.content)).setText(content);
        if (confirmText != null) {
            submit.setText(confirmText);
        }
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, so the dialog closes whether or not a listener is
        // set.
        dismiss();
        if (listener != null) {
            // True only for the submit view; any other clicked view counts as cancel.
            listener.onConfirm(this, v.getId() == R.id.submit);
        }
    }
}
