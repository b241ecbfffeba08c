/*
 * Intro screen shown before a test starts, showing the test text in the activity's views and
 * hiding the action bar and main audio controls. The text comes from the arguments: if it starts
 * with a table tag, it is turned into a TableLayout of bordered cells placed in the activity's
 * ScrollView; otherwise it is shown as HTML in the text view. A key listener on the fragment's
 * focused view consumes the back key.
 */
package com.learning.englisheveryday.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.learning.englisheveryday.R;
import com.learning.englisheveryday.common.LayoutUtils;

import java.util.ArrayList;

public class _StartFragment extends Fragment {
    /**
     * Level from the arguments; stored but not read elsewhere in this class.
     */
    String level;
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        // These views belong to the activity's layout, not this fragment's, so each may be null
        // and is checked before use.
        LinearLayout lnlaction =  (LinearLayout)  getActivity().findViewById(R.id.lnlaction);
        LinearLayout lnlquestionmainaudio =  (LinearLayout)  getActivity().findViewById(R.id.lnlquestionmainaudio);
        LinearLayout lnlquestionmaintext =  (LinearLayout)  getActivity().findViewById(R.id.lnlquestionmaintext);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String testText = bundle.getString("testText");
            bundle.getString("testImageUrl");
            level = bundle.getString("Level");
            TextView txtTestText = (TextView) getActivity().findViewById(R.id.txtTestText);
            ImageView imgTestImage = (ImageView) getActivity().findViewById(R.id.imgTestImage);
            ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scrollView);
            // Only the text view is null-checked, yet the branches below also use scrollView and
            // testText, so those must exist whenever the text view does.
            if(txtTestText!=null)
            {
                // The literal "null" marks a test without text, and the whole scroll area is
                // hidden for it.
                if(!testText.equals("null"))
                {
                    // HTML tables are rendered as a TableLayout instead of plain text
                    if(testText.toUpperCase().startsWith("<TABLE>"))
                    {
                        // Clears the ScrollView first because it may hold only one direct child,
                        // and the table replaces whatever was there.
                        scrollView.removeAllViews();

                        TableLayout tableLayout = new TableLayout(getContext());
                        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                        tableLayout.setLayoutParams(tableRowParams);

                        tableLayout.setPadding(5,5,5,5);
                        // Rows and their cell strings are split out by LayoutUtils; each row
                        // becomes one TableRow.
                        ArrayList<String> rows = LayoutUtils.getRowsValues(testText);
                        //for row
                        for (String row : rows
                        ) {
                            TableRow tableRow = new TableRow(getContext());
                            TableRow.LayoutParams tableRowParams1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                            tableRow.setLayoutParams(tableRowParams1);
                            //get the cell values for this row
                            ArrayList<String> values = LayoutUtils.getContentRowsValues(row);
                            // Weight sum equals the cell count and each cell has width 0 with
                            // weight 1, so cells share the row width equally: with four cells each
                            // takes a quarter.
                            tableRow.setWeightSum(values.size());
                            //for value
                            for (String value : values
                            ) {
                                //lets add a textview with data
                                TextView textView = new TextView(getContext());
                                textView.setBackgroundResource(R.drawable.table_border);
                                TableRow.LayoutParams tableRowParams2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
                                textView.setLayoutParams(tableRowParams2);
                                textView.setPadding(5,5,5,5);
                                textView.setTextIsSelectable(true);
                                // Cell text is still parsed as HTML, so inline tags inside a cell
                                // keep their formatting.
                                textView.setText(Html.fromHtml(value));
                                textView.setTextSize(12f);
                                // Rows with four or more cells drop from 12 to 10 sp so the
                                // narrower columns still fit the text.
                                if(values.size()>=4)
                                {
                                    textView.setTextSize(10f);
                                }

                                //add textview to row
                                tableRow.addView(textView);
                            }
                            //add row to table
                            tableLayout.addView(tableRow);
                        }
                        //now add table to scroll view
                        scrollView.addView(tableLayout);
                    }
                    else
                    {
                        // Non-table text is shown as HTML in the existing text view, and the
                        // ScrollView keeps its layout.
                        txtTestText.setText(Html.fromHtml(testText));
                    }

                }
                else{
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
        if(lnlaction!=null)
        {
            // INVISIBLE keeps the space these bars take, so the layout does not shift when they
            // are shown again.
            lnlaction.setVisibility(View.INVISIBLE);
        }
        if(lnlquestionmainaudio!=null)
        {
            lnlquestionmainaudio.setVisibility(View.INVISIBLE);
        }
        // The view must hold focus for its key listener to get events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if keycode is BACK
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                return false;
            }
        });
        return view;
    }


}
