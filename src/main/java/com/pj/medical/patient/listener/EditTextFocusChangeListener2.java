/*
 * Hides the hint on focus like the plain-tag listener, but keeps two keyed tags on the EditText.
 * tag_first holds the hint captured when focus reaches an empty field, and tag_second holds the
 * text present at focus. On focus loss, an emptied field gets that earlier text written back, or,
 * if there was none, the saved hint restored.
 */
package com.pj.medical.patient.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pj.medical.R;

public class EditTextFocusChangeListener2 implements View.OnFocusChangeListener {

    private EditText textView;

    public EditTextFocusChangeListener2() {
        super();
    }

    public EditTextFocusChangeListener2(EditText textView) {
        this.textView = textView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String in = textView.getText().toString();
            if (TextUtils.isEmpty(in)) {
                String hint = textView.getHint().toString();
                textView.setTag(R.id.tag_first, hint);
                textView.setTag(R.id.tag_second, "");
                textView.setHint("");
            } else {
                textView.setTag(R.id.tag_second, in);
                textView.setHint("");
            }
        } else {
            String in = textView.getText().toString();
            if (TextUtils.isEmpty(in)) {
                in = textView.getTag(
                        R.id.tag_second).toString();
                if (TextUtils.isEmpty(in)) {
                    String hint = textView.getTag(
                            R.id.tag_first).toString();
                    textView.setHint(hint);
                } else
                    textView.setText(in);
            }
        }

    }

}
