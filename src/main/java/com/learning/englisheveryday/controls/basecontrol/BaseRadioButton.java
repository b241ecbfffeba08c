package com.learning.englisheveryday.controls.basecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.widget.RadioButton;

public class BaseRadioButton extends RadioButton {
    public String CustomId;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
    }

    public BaseRadioButton(Context context) {
        super(context);

        // This tag is what BaseRadioGroup searches for with findViewWithTag to reach the button
        // inside a CustomRadioButton row.
        this.setTag("radio");

        this.setButtonDrawable(Resources.getSystem().getIdentifier("btn_radio_holo_light", "drawable", "android"));
    }
}
