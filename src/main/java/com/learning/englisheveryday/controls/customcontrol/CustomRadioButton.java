/*
 * Row of a BaseRadioButton, a wrapping text label and a status image, which is the unit that
 * BaseRadioGroup stacks and reaches into through the inner radio's "radio" tag. The constructor
 * builds all three. setCustomId, setChecked and setText forward to the inner views, while
 * setCorrect and ClearState swap the image between the correct, incorrect and clear drawables.
 * Unlike CustomCheckBox, the label has no click listener.
 */
package com.learning.englisheveryday.controls.customcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.controls.basecontrol.BaseRadioButton;

public class CustomRadioButton extends LinearLayout{
    public String CustomId;

    BaseRadioButton radioButton;
    TextView txtLabel;
    ImageView imageViewCorrect;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
        // The inner radio must carry the id that BaseRadioGroup's listener compares, and the
        // constructor only copied a null.
        if(radioButton != null){ radioButton.setCustomId(customId); }
    }

    public void setChecked(Boolean check){
        // Checking the inner radio from code does not fire the group's click listener, so the
        // Answer objects are left unchanged.
        if(radioButton != null){ radioButton.setChecked(check); }
    }

    public void setText(String label) {
        if(txtLabel != null){ txtLabel.setText(label); }
    }

    /**
     * A null isCorrect throws when it is unboxed. The image exists from construction, so no guard
     * is needed.
     */
    public void setCorrect(Boolean isCorrect) {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if (isCorrect == true) {
            imageViewCorrect.setBackgroundResource(R.drawable.iscorrect);
            imageViewCorrect.setLayoutParams(layoutParams);
        } else {
            imageViewCorrect.setBackgroundResource(R.drawable.isincorrect);
            imageViewCorrect.setLayoutParams(layoutParams);
        }
    }

    public void ClearState(){
        if(imageViewCorrect != null) imageViewCorrect.setBackgroundResource(R.drawable.isclear);
    }

    public CustomRadioButton(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 5, 0);
        radioButton = new BaseRadioButton(context);
        radioButton.setCustomId(this.getCustomId());
        radioButton.setLayoutParams(params);
        this.addView(radioButton);

        LayoutParams layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 15 px top margin and weight 1 apply to both the content layout and the label layout,
        // because they share this params object.
        layoutParams.setMargins(0, 15, 5, 0);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.RIGHT;

        LinearLayout linearLayoutContent = new LinearLayout(context);
        linearLayoutContent.setLayoutParams(layoutParams);

        LinearLayout linearLayoutLabel = new LinearLayout(context);
        txtLabel = new TextView(context);
        txtLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtLabel.setMaxLines(5);
        // With horizontal scrolling off, the label wraps, up to five lines.
        txtLabel.setHorizontallyScrolling(false);
        linearLayoutLabel.addView(txtLabel);
        linearLayoutLabel.setLayoutParams(layoutParams);
        linearLayoutContent.addView(linearLayoutLabel);

        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewCorrect = new ImageView(context);
        imageViewCorrect.setBackgroundResource(R.drawable.isclear);
        imageViewCorrect.setLayoutParams(imageParams);
        linearLayoutContent.addView(imageViewCorrect);

        this.addView(linearLayoutContent);
    }
}
