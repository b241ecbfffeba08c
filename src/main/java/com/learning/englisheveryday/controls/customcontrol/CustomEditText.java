/*
 * Form row made of a fixed-width hint label, an edit text that fills the remaining width, and a
 * status image for a clear, correct or incorrect mark. All three are built in the constructor, so
 * setText, getText, setHint and setCorrect act on them directly. setCustomId pushes one id to both
 * the label and the edit text.
 */
package com.learning.englisheveryday.controls.customcontrol;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.controls.basecontrol.BaseEditText;
import com.learning.englisheveryday.controls.basecontrol.BaseTextView;

public class CustomEditText extends LinearLayout {
    public String CustomId;
    BaseEditText editText;
    ImageView imageViewCorrect;
    BaseTextView labelHint;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
        // The constructor copied a still-null id into both inner views, so the real id reaches
        // them only through this setter.
        if(editText != null) editText.setCustomId(customId);
        if(labelHint != null) labelHint.setCustomId(customId);
    }

    public void setText(String text){
        if(editText !=null){ editText.setText(text); }
    }

    public Editable getText(){
        // Returns the edit text's own Editable rather than a String.
        if(editText !=null){ return editText.getText(); }
        return null;
    }

    public void setHint(String hint){
        if(labelHint !=null){ labelHint.setText(hint); }
    }

    public void ClearState(){
        if(imageViewCorrect != null) imageViewCorrect.setBackgroundResource(R.drawable.isclear);
    }

    /**
     * No null guard is needed because the constructor always creates the image. A null isCorrect
     * throws when it is unboxed.
     */
    public void setCorrect(Boolean isCorrect){
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if(isCorrect == true){
            imageViewCorrect.setBackgroundResource(R.drawable.iscorrect);
            imageViewCorrect.setLayoutParams(layoutParams);
        } else {
            imageViewCorrect.setBackgroundResource(R.drawable.isincorrect);
            imageViewCorrect.setLayoutParams(layoutParams);
        }
    }

    public CustomEditText(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);

        // The width is 120 px, not dp, so the hint takes up less physical width on denser screens.
        LayoutParams labelHintParams = new LayoutParams( 120, LayoutParams.WRAP_CONTENT);
        labelHintParams.setMargins(0, 0, 5, 0);
        labelHint = new BaseTextView(context);
        labelHint.setCustomId(this.getCustomId());
        labelHint.setLayoutParams(labelHintParams);
        this.addView(labelHint);

        LayoutParams editTextParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 makes the edit text the only child to take the width left after the hint and
        // the image.
        editTextParams.weight = 1.0f;
        editTextParams.setMargins(0, 0, 5, 0);
        editText = new BaseEditText(context);
        editText.setCustomId(this.getCustomId());
        editText.setLayoutParams(editTextParams);
        this.addView(editText);

        LayoutParams layoutParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        imageViewCorrect = new ImageView(context);
        imageViewCorrect.setBackgroundResource(R.drawable.isclear);
        imageViewCorrect.setLayoutParams(layoutParams);
        this.addView(imageViewCorrect);
    }
}
