/*
 * Bordered horizontal row that shows a Spinner of string choices with a status image. Depending on
 * the CreateView variant, it also shows a fixed-width hint, a question text above the spinner, or
 * a weighted label. The constructor only sets the orientation, a one-pixel black border and side
 * padding. No child views exist until a CreateView variant creates the spinner and image that
 * getText, SetSelectedItems, setCorrect and ClearState use. Each variant appends views and
 * reassigns the fields, so a second call adds a second set of views, and the fields then point at
 * the newest ones.
 */
package com.learning.englisheveryday.controls.customcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.learning.englisheveryday.R;

import java.util.ArrayList;

public class CustomDropdownList extends LinearLayout{
    public String CustomId;
    Spinner spinnerChoose;
    TextView textViewQuestion;
    ImageView imageViewCorrect;
    TextView textViewHint;
    /**
     * Kept because the CreateView variants build the child views after construction.
     */
    Context context;

    public String getCustomId() {
        return CustomId;
    }

    public void setCustomId(String customId) {
        CustomId = customId;
    }

    public String getText(){
        // Returns "" only before a CreateView variant has created the spinner.
        if(spinnerChoose != null){ return spinnerChoose.getSelectedItem().toString(); }
        return "";
    }

    public void ClearState(){
        // Guarded because the image exists only after a CreateView call.
        if(imageViewCorrect != null) imageViewCorrect.setBackgroundResource(R.drawable.isclear);
    }

    public void SetSelectedItems(ArrayList<String> posts, String compareStr){
        if(spinnerChoose != null){
            // posts must list the items in adapter order, since its index becomes the spinner
            // position. For example, items [go, went, gone] with compareStr "went" select position
            // 1.
            int spinnerPosition = posts.indexOf(compareStr);
            spinnerChoose.setSelection(spinnerPosition);
        }
    }

    /**
     * Unlike ClearState, this has no null guard, so a CreateView call must come first. The image
     * gets fresh wrap_content params on each call.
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

    public CustomDropdownList(Context context) {
        super(context);

        this.context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0,5);
        this.setLayoutParams(params);

        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, Color.BLACK);
        // Before API 16 only setBackgroundDrawable exists, so the border is applied through it
        // there.
        if (Build.VERSION.SDK_INT < 16) {
            this.setBackgroundDrawable(border);
        } else {
            this.setBackground(border);
        }
        int dimensionInDp = 5;
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels for the left and right padding. At density 2.0 this gives 10 px,
        // and because the cast truncates, density 1.5 gives 7 px rather than 7.5.
        int dimensionInPx = (int) (dimensionInDp * scale);
        this.setPadding(dimensionInPx, 0, dimensionInPx, 0);
    }

    /**
     * Builds a hint label of fixed 100 px width, then a weighted panel holding the spinner and the
     * status image.
     */
    public void CreateView(String label, ArrayList<String> items){
        LayoutParams layoutParams;
        layoutParams = new LayoutParams( 100, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 5, 0);
        textViewHint = new TextView(context);
        textViewHint.setText(label);
        textViewHint.setLayoutParams(layoutParams);
        this.addView(textViewHint);

        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.RIGHT;

        LinearLayout gridPanelResult = new LinearLayout(context);
        // As in the other variants, the panel and its content layout share one params object with
        // weight 1.
        gridPanelResult.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent = new LinearLayout(context);
        linearLayoutContent.setLayoutParams(layoutParams);

        spinnerChoose = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter(context, R.layout.spinner_item, items);
        spinnerChoose.setAdapter(adapter);
        linearLayoutContent.addView(spinnerChoose);
        gridPanelResult.addView(linearLayoutContent);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewCorrect = new ImageView(context);
        imageViewCorrect.setBackgroundResource(R.drawable.isclear);
        imageViewCorrect.setLayoutParams(layoutParams);
        gridPanelResult.addView(imageViewCorrect);

        this.addView(gridPanelResult);
    }

    /**
     * Stacks content, shown at 12 sp, above the spinner in a vertical column beside the status
     * image. No side hint view is made.
     */
    public void CreateView(String label, ArrayList<String> items, String content){
        LayoutParams layoutParams;
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.RIGHT;

        LinearLayout gridPanelResult = new LinearLayout(context);
        gridPanelResult.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent = new LinearLayout(context);
        linearLayoutContent.setLayoutParams(layoutParams);
        linearLayoutContent.setOrientation(LinearLayout.VERTICAL);

        spinnerChoose = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter(context, R.layout.spinner_item, items);
        spinnerChoose.setAdapter(adapter);

        textViewQuestion = new TextView(context);
        textViewQuestion.setText(content);
        textViewQuestion.setTextSize(12);
        linearLayoutContent.addView(textViewQuestion);
        linearLayoutContent.addView(spinnerChoose);
        gridPanelResult.addView(linearLayoutContent);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewCorrect = new ImageView(context);
        imageViewCorrect.setBackgroundResource(R.drawable.isclear);
        imageViewCorrect.setLayoutParams(layoutParams);
        gridPanelResult.addView(imageViewCorrect);

        this.addView(gridPanelResult);
    }

    public void CreateViewChooseAnswerValues(String label, ArrayList<String> items){
        LayoutParams layoutParams;
        // Sets a weight sum of 5, shared between the label and the spinner panel.
        this.setWeightSum(5);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Short labels leave more room for the spinner
        if(label.length() <=5)
            layoutParams.weight = 4.0f;
        else
            layoutParams.weight = 2.0f;

        textViewHint = new TextView(context);
        textViewHint.setText(label);
        // Allows up to 100 lines, so long labels wrap instead of being cut off.
        textViewHint.setMaxLines(100);
        textViewHint.setLayoutParams(layoutParams);
        this.addView(textViewHint);

        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Both children are MATCH_PARENT, so LinearLayout spreads the negative leftover width by
        // weight, and the larger weight ends up narrower. In a row of width W, a label of five or
        // fewer characters gets about W − 4W/5 = W/5 and the panel 4W/5. A longer label gets about
        // 3W/5 and the panel 2W/5.
        if(label.length() <=5)
            layoutParams.weight = 1.0f;
        else
            layoutParams.weight = 3.0f;
        layoutParams.gravity = Gravity.RIGHT;

        LinearLayout gridPanelResult = new LinearLayout(context);
        gridPanelResult.setLayoutParams(layoutParams);

        LinearLayout linearLayoutContent = new LinearLayout(context);
        linearLayoutContent.setLayoutParams(layoutParams);

        spinnerChoose = new Spinner(context);
        // This variant uses the platform dropdown item layout instead of R.layout.spinner_item.
        ArrayAdapter<String> adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item ,items);
        spinnerChoose.setAdapter(adapter);
        linearLayoutContent.addView(spinnerChoose);
        gridPanelResult.addView(linearLayoutContent);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewCorrect = new ImageView(context);
        imageViewCorrect.setBackgroundResource(R.drawable.isclear);
        imageViewCorrect.setLayoutParams(layoutParams);
        gridPanelResult.addView(imageViewCorrect);

        this.addView(gridPanelResult);
    }
}
