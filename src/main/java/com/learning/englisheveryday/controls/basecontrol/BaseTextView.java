/*
 * Plain text view with a public string id and the fixed tag "hint", used as the side label of a
 * CustomEditText row.
 */
package com.learning.englisheveryday.controls.basecontrol;

import android.content.Context;
import android.widget.TextView;

public class BaseTextView extends TextView {
    public String CustomId;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
    }

    public BaseTextView(Context context) {
        super(context);

        this.setTag("hint");
    }
}
