/*
 * Row pairing a BaseCheckBox with a wrapping text label and a status image that shows a clear,
 * correct or incorrect mark. The constructor builds the checkbox first, then a weighted panel
 * holding the label and the image. setCustomId, setChecked and setText forward to the inner views,
 * while setCorrect and ClearState swap the image's background drawable.
 */
package com.learning.englisheveryday.controls.customcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.controls.basecontrol.BaseCheckBox;

public class CustomCheckBox extends LinearLayout {
    public String CustomId;
    BaseCheckBox checkBox;
    TextView txtLabel;
    ImageView imageViewCorrect;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
        // This forwarding is needed because the constructor copied the id while it was still null,
        // so the inner checkbox only gets a real id here.
        if(checkBox!= null){ checkBox.setCustomId(customId); }
    }

    public void setChecked(Boolean check){
        if(checkBox != null){ checkBox.setChecked(check); }
    }

    public void setText(String label) {
        if(txtLabel != null){ txtLabel.setText(label); }
    }

    public void ClearState(){ imageViewCorrect.setBackgroundResource(R.drawable.isclear); }

    /**
     * The image gets fresh wrap_content params on each call. A null isCorrect throws when it is
     * unboxed.
     */
    public void setCorrect(Boolean isCorrect){
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if(isCorrect){
            imageViewCorrect.setBackgroundResource(R.drawable.iscorrect);
            imageViewCorrect.setLayoutParams(layoutParams);
        } else {
            imageViewCorrect.setBackgroundResource(R.drawable.isincorrect);
            imageViewCorrect.setLayoutParams(layoutParams);
        }
    }

    public CustomCheckBox(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 5, 0);
        checkBox = new BaseCheckBox(context);
        checkBox.setCustomId(this.getCustomId());
        checkBox.setLayoutParams(params);
        this.addView(checkBox);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // One params object, with weight 1 and right gravity, is given to both the result panel
        // and the inner content layout, so the panel takes the width left after the checkbox.
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.RIGHT;

        LinearLayout gridPanelResult = new LinearLayout(context);
        gridPanelResult.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent = new LinearLayout(context);
        txtLabel = new TextView(context);
        txtLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtLabel.setMaxLines(5);
        // With horizontal scrolling off, the label wraps, up to five lines.
        txtLabel.setHorizontallyScrolling(false);
        txtLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label toggles the box through setChecked, which changes its state
                // without running any click listener on the checkbox itself.
                if( checkBox.isChecked() )
                    checkBox.setChecked(false);
                else
                    checkBox.setChecked(true);
            }
        });
        linearLayoutContent.addView(txtLabel);
        linearLayoutContent.setLayoutParams(layoutParams);
        gridPanelResult.addView(linearLayoutContent);

        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewCorrect = new ImageView(context);
        // The image starts with the clear drawable, the same state that ClearState restores.
        imageViewCorrect.setBackgroundResource(R.drawable.isclear);
        imageViewCorrect.setLayoutParams(imageParams);
        gridPanelResult.addView(imageViewCorrect);

        this.addView(gridPanelResult);
    }
}
