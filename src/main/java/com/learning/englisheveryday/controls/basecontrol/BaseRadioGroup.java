/*
 * Vertical list of CustomRadioButton rows for one Question that keeps a single selection by hand,
 * because the radios sit inside nested layouts rather than a platform RadioGroup. Each
 * AddRadioButton call stores the question and wires the row's inner radio, found by its "radio"
 * tag, to one shared click listener. On a click the listener marks the matching Answer selected.
 * It then walks every child row, unchecking each other radio and clearing its answer's selection.
 */
package com.learning.englisheveryday.controls.basecontrol;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.learning.englisheveryday.controls.customcontrol.CustomRadioButton;
import com.learning.englisheveryday.model.Answer;
import com.learning.englisheveryday.model.Question;

import java.util.ArrayList;

public class BaseRadioGroup extends LinearLayout {
    public LinearLayout radioGroup;
    public ArrayList<CustomRadioButton> customRadioButtons;
    public Question question;

    public BaseRadioGroup(Context context) {
        super(context);

        customRadioButtons = new ArrayList<>();
        // The listener reads the child rows through this field.
        radioGroup = this;

        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 5);
        this.setLayoutParams(params);
    }

    public void AddRadioButton(Question question, String id, String label, String correctContent) {
        this.question = question;
        CustomRadioButton customRadioButton = new CustomRadioButton(this.getContext());
        customRadioButton.setChecked(false);
        customRadioButton.setCustomId(id);
        // With a null or empty label, the row shows correctContent as its text.
        if(label == null || label.equals("")) customRadioButton.setText(correctContent);
        BaseRadioButton tempRadioButton = customRadioButton.findViewWithTag("radio");

        tempRadioButton.setOnClickListener(radioCheckedListener);
        this.addView(customRadioButton);
    }

    public void AddRadioButton(Question question, CustomRadioButton customRadioButton) {
        this.question = question;
        BaseRadioButton tempRadioButton = customRadioButton.findViewWithTag("radio");
        // Copies the row's id onto its inner radio, because that is the id the click listener
        // matches against answers and rows.
        tempRadioButton.setCustomId(customRadioButton.getCustomId());
        tempRadioButton.setOnClickListener(radioCheckedListener);
        this.addView(customRadioButton);
    }

    // Marks the clicked answer as selected, unchecks all other radios and deselects their answers
    private OnClickListener radioCheckedListener = new OnClickListener() {
        // Each AddRadioButton call overwrites question, so every row answers to the question
        // passed last.
        public void onClick(View currentCheckbox) {
            BaseRadioButton checkbox = (BaseRadioButton) currentCheckbox;

            // Example: with answers A, B and C, clicking B sets B selected here, and the loop
            // below unchecks A and C and sets both unselected.
            for (Answer answer : question.getAnswers()) {
                if(answer.getId().equals(checkbox.getCustomId())){ answer.setSelect(true); }
            }

            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                // Every child must be a CustomRadioButton, or this cast fails.
                CustomRadioButton customRadioButton = (CustomRadioButton) radioGroup.getChildAt(i);

                if (customRadioButton != null) {
                    // The clicked row is skipped, so the checked state its own click gave it is
                    // kept.
                    if (!customRadioButton.getCustomId().equals((checkbox.getCustomId()))) {
                        BaseRadioButton tempRadioButton = customRadioButton.findViewWithTag("radio");
                        tempRadioButton.setChecked(false);

                        if(question != null && question.getAnswers() != null && question.getAnswers().size() > 0) {
                            for (Answer answer : question.getAnswers()) {
                                if(answer.getId().equals(tempRadioButton.getCustomId())){ answer.setSelect(false); }
                            }
                        }
                    }
                }
            }
        }
    };
}
