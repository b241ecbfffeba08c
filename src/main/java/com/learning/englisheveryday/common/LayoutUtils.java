/*
 * Gathers static helpers for the episode and quiz screens. Transcript text becomes EpisodeRow
 * objects, with times read by the TIME pattern. HTML tables are taken apart by two regular
 * expressions, rows first and then cells, which return the inner markup rather than parsing HTML.
 * Quiz questions become views whose controls write the user's input straight back into the Answer
 * objects. Measurement helpers convert dp and size a list so it can sit inside a scrolling page.
 */
package com.learning.englisheveryday.common;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.baseclass.CustomAnswerComparator;
import com.learning.englisheveryday.controls.basecontrol.BaseRadioGroup;
import com.learning.englisheveryday.controls.customcontrol.CustomCheckBox;
import com.learning.englisheveryday.controls.customcontrol.CustomDropdownList;
import com.learning.englisheveryday.controls.customcontrol.CustomEditText;
import com.learning.englisheveryday.model.Answer;
import com.learning.englisheveryday.model.EpisodeRow;
import com.learning.englisheveryday.model.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Layout helpers: sizes, transcript rows and tables, and the question and answer views of the quiz.
 */
public class LayoutUtils {
    /** A timed transcript line begins with [mm:ss-mm:ss]. */
    private static final Pattern TIME = Pattern.compile("^\\s*\\[(\\d+):(\\d{2})-(\\d+):(\\d{2})\\]\\s*");
    /**
     * The lazy .*? with DOTALL ends each match at the first closing tag after it, across line
     * breaks. [^>]* skips any attributes of the opening tag.
     */
    private static final Pattern TABLE_ROW = Pattern.compile("<tr[^>]*>(.*?)</tr>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Matches both td and th cells, in any letter case.
     */
    private static final Pattern TABLE_CELL = Pattern.compile("<t[dh][^>]*>(.*?)</t[dh]>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * dp to pixels.
     */
    public static int getDPI(int dp, DisplayMetrics metrics) {
        // Adding 0.5 before the cast rounds to nearest. Example: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5, where truncating would give 4.
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Gives a list inside a scrolling page the height of all its rows, so that none is cut off.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Capping width AT_MOST at the screen width lets each row wrap its text; an UNSPECIFIED
        // height lets rows report their full height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is created without a recycled view and then measured.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. Three rows of 40 px with 2 px dividers give 120 + 2 * 2
        // = 124. Math.max keeps an empty list at 0 rather than one negative divider.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * One row per non-empty transcript line, indexed from 0. A leading [mm:ss-mm:ss] sets the
     * row's start and end in milliseconds and is taken off its content.
     */
    public static ArrayList<EpisodeRow> getEpisodeRow(String transcript) {
        ArrayList<EpisodeRow> rows = new ArrayList<>();
        // Splits on \n or \r\n, so Windows line ends leave no stray \r in the content.
        for (String line : transcript.split("\\r?\\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            EpisodeRow row = new EpisodeRow();
            Matcher time = TIME.matcher(line);
            // Example: "[1:05-1:10] Hello" gives start 65000, end 70000 and content "Hello". A
            // line without the prefix gets no times set here.
            if (time.find()) {
                row.setStartTime(toMillis(time.group(1), time.group(2)));
                row.setEndTime(toMillis(time.group(3), time.group(4)));
                line = line.substring(time.end());
            }
            // The index counts only kept rows, so blank lines leave no gaps in the numbering.
            row.setIndex(rows.size());
            row.setContent(line.trim());
            rows.add(row);
        }
        return rows;
    }

    private static long toMillis(String minutes, String seconds) {
        // The pattern allows any number of minute digits and exactly two second digits; long
        // arithmetic keeps large minute values from overflowing.
        return (Long.parseLong(minutes) * 60 + Long.parseLong(seconds)) * 1000;
    }

    /**
     * The contents of each &lt;tr&gt; of a table.
     */
    public static ArrayList<String> getRowsValues(String table) {
        return groups(TABLE_ROW, table);
    }

    /**
     * The contents of each &lt;td&gt; or &lt;th&gt; of a table row, markup inside a cell kept.
     */
    public static ArrayList<String> getContentRowsValues(String row) {
        return groups(TABLE_CELL, row);
    }

    private static ArrayList<String> groups(Pattern pattern, String text) {
        ArrayList<String> values = new ArrayList<>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Each value is group 1, the text between the tags, trimmed.
            values.add(matcher.group(1).trim());
        }
        return values;
    }

    public static void CreateQuestionLayout(Question question, View view) {
        TextView txtQuestion = (TextView) view.findViewById(R.id.txtQuestionText);
        // If either the view or the text is missing, the question text is left as it is. Otherwise
        // the text is rendered as HTML.
        if (txtQuestion != null && question.getQuestionText() != null) {
            txtQuestion.setText(Html.fromHtml(question.getQuestionText()));
        }
    }

    /**
     * Applies the question's hide flags to its text and to its answers.
     */
    public static void SetQuestionView(Question question, View view) {
        if (question.isHideQuestion()) {
            // The flags only hide: a false flag does not show a view that is already hidden.
            view.findViewById(R.id.txtQuestionText).setVisibility(View.GONE);
        }
        if (question.isHideAnswer()) {
            // Answers are found by the tag "answer", so the layout must tag their container that
            // way.
            view.findViewWithTag("answer").setVisibility(View.GONE);
        }
    }

    /**
     * Fills the answer container with one control per answer, in answer order, each with its
     * answer's id as CustomId and bound to the answer as the user acts: radio buttons for types 0
     * and 1, check boxes for 2, text boxes for 3 and dropdown lists for 4 and 5.
     */
    public static void CreateAnswerLayout(Question question, LinearLayout lnlAnswer) {
        Context context = lnlAnswer.getContext();
        // Sorting a copy leaves the order of the question's own list unchanged.
        ArrayList<Answer> answers = new ArrayList<>(question.getAnswers());
        Collections.sort(answers, new CustomAnswerComparator());
        String type = question.getQuestionType();
        // Types 0 and 1 put every answer into one group, which is added once. The return skips the
        // per-answer loop below.
        if (type.equals("0") || type.equals("1")) {
            BaseRadioGroup radioGroup = new BaseRadioGroup(context);
            for (Answer answer : answers) {
                radioGroup.AddRadioButton(question, answer.getId(), answer.getHint(), answer.getAnswerText());
            }
            lnlAnswer.addView(radioGroup);
            return;
        }
        for (final Answer answer : answers) {
            // The type is checked inside the loop. A type outside 0 to 5 adds no control at all.
            if (type.equals("2")) {
                CustomCheckBox checkBox = new CustomCheckBox(context);
                checkBox.setCustomId(answer.getId());
                checkBox.setText(answer.getAnswerText());
                ((CheckBox) checkBox.findViewWithTag("checkbox")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change writes the checked state into the Answer, so it always holds
                        // the current selection.
                        answer.setSelect(isChecked);
                    }
                });
                lnlAnswer.addView(checkBox);
            } else if (type.equals("3")) {
                CustomEditText editText = new CustomEditText(context);
                editText.setCustomId(answer.getId());
                editText.setHint(answer.getHint());
                ((EditText) editText.findViewWithTag("textbox")).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only afterTextChanged is used; it stores the whole text after each edit.
                        answer.setUserAnswerText(s.toString());
                    }
                });
                lnlAnswer.addView(editText);
            } else if (type.equals("4") || type.equals("5")) {
                CustomDropdownList dropdownList = new CustomDropdownList(context);
                dropdownList.setCustomId(answer.getId());
                // A missing hint becomes an empty label.
                String label = answer.getHint() != null ? answer.getHint() : "";
                // Answer values set on the question, when present, take precedence over the
                // answer's own choices.
                if (question.getAnswerValues() != null) {
                    dropdownList.CreateViewChooseAnswerValues(label, question.getAnswerValues());
                } else {
                    dropdownList.CreateView(label, answer.getAnswers());
                }
                lnlAnswer.addView(dropdownList);
            }
        }
    }
}
