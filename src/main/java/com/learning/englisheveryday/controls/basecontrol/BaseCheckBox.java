/*
 * Checkbox that carries a public string id and the fixed tag "checkbox". It is drawn with the
 * platform's light holo check drawable, which is looked up by name in the system resources.
 */
package com.learning.englisheveryday.controls.basecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.widget.CheckBox;

public class BaseCheckBox extends CheckBox {
    public String CustomId;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
    }

    public BaseCheckBox(Context context) {
        super(context);

        this.setTag("checkbox");
        this.setButtonDrawable(Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android"));
    }
}
