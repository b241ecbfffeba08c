package com.learning.englisheveryday.controls.basecontrol;

import android.content.Context;
import android.widget.EditText;

public class BaseEditText extends EditText {
    public String CustomId;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
    }

    public BaseEditText(Context context) {
        super(context);

        // The tag marks this view as the text field for findViewWithTag lookups.
        this.setTag("textbox");
    }
}
