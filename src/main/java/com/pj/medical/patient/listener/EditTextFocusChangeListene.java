/*
 * Hides an EditText's hint while it has focus and puts it back on focus loss if the field is still
 * empty. The saved hint lives in the view's plain tag, which is first written on focus gain, so
 * the field must gain focus before it loses it.
 */
package com.pj.medical.patient.listener;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class EditTextFocusChangeListene implements View.OnFocusChangeListener {

    private EditText textView;

    public EditTextFocusChangeListene() {
        super();
    }

    public EditTextFocusChangeListene(EditText textView) {
        this.textView = textView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            String hint = textView.getHint().toString();
            // A non-empty hint always replaces the tag. An empty hint is stored only when no tag
            // exists yet, so a hint already cleared by an earlier focus never overwrites the saved
            // one.
            if (!TextUtils.isEmpty(hint) || textView.getTag() == null) {
                textView.setTag(hint);
            }
            textView.setHint("");
        } else {
            String hint = textView.getTag().toString();
            String in = textView.getText().toString();
            if (TextUtils.isEmpty(in)) {
                textView.setHint(hint);
            }
        }

    }
}
