/*
 * Shows the current episode's transcript as a list of rows in which vocabulary words become
 * tappable links. When the view is created, or when the host activity reports that loading has
 * finished, setEpisodeText reads the transcript and vocabulary from the activity's current
 * episode. It splits the transcript into EpisodeRow items with LayoutUtils and binds them through
 * the inner adapter; the list view and the row list are stored on the activity, not on this
 * fragment. Each row is drawn either as a bordered table, when its content starts with <TABLE>, or
 * as lines of text. In a text line, a vocabulary word opens a dialog showing its meaning and a
 * button that adds or removes the word in the database. Rows with a positive start time keep a
 * play button that seeks the app's shared media player.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.Vocabulary;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.interfaces.iEpisodeDetailFragment;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.model.EpisodeRow;
import com.learning.englisheveryday.model.UserConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class _Detail_Transcript_Fragment extends Fragment implements iEpisodeDetailFragment {
    private View view;
    /**
     * Set in onAttach, or from getActivity in onCreateView. It must be non-null whenever
     * setEpisodeText gets a non-null transcript, because the list view and the rows are written
     * onto it.
     */
    EpisodeDetailActivity activity;
    String transcript = "";
    /**
     * Newline-separated "word: meaning" lines. The adapter parses this field again for every text
     * row, so it must be set before any row is drawn.
     */
    String vocabulary = "";
    Boolean isDownloaded;
    /**
     * Loaded in setEpisodeText before the adapter is created. The adapter reads the text size from
     * it for every text line.
     */
    UserConfig userConfig;
    LayoutInflater mInflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // onAttach normally fills this in; getActivity is the fallback when it did not.
        if (activity == null) activity = (EpisodeDetailActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_detail_transcript, container, false);
        // If the episode is not loaded yet, the list stays empty until updateUIAfterLoaded repeats
        // these steps.
        if (activity != null && activity.currentEpisode != null) {
            transcript = activity.currentEpisode.getTranscript();
            vocabulary = activity.currentEpisode.getVocabulary();
            isDownloaded = activity.isDownload;
            setEpisodeText(transcript, vocabulary, isDownloaded);
        }
        return view;
    }

    /**
     * A host that is not an EpisodeDetailActivity makes the cast throw; the exception is swallowed
     * and the field keeps its previous value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            this.activity = (EpisodeDetailActivity) activity;
        }
        catch (Exception ex){}
    }

    /**
     * Does nothing; the content is always read from the activity's currentEpisode instead.
     */
    @Override
    public void setContent(Episode episode) {

    }

    /**
     * Looks up the list view in the fragment's view, so it only works after onCreateView has run.
     */
    @Override
    public void updateUIAfterLoaded() {
        if (activity != null && activity.currentEpisode != null) {
            transcript = activity.currentEpisode.getTranscript();
            vocabulary = activity.currentEpisode.getVocabulary();
            isDownloaded = activity.isDownload;
            setEpisodeText(transcript, vocabulary, isDownloaded);
        }
    }

    /**
     * Stores both strings on the fragment and reloads the user settings. It then parses the
     * vocabulary and, only when the transcript is non-null, rebuilds the activity's row list and
     * attaches a new adapter to the list view.
     */
    public void setEpisodeText(String transcript, String vocabulary,Boolean isDownload) {
        this.transcript = transcript;
        this.vocabulary = vocabulary;
        userConfig = Utils.getUserSettings();
        ArrayList<Vocabulary> vocabularies = null;
        if (vocabulary != null) {

            // The pattern accepts both \n and \r\n, so "run: move fast\r\nsit: rest" gives two
            // lines.
            ArrayList<String> temp = new ArrayList<String>(Arrays.asList(vocabulary.split("\\r?\\n")));

            vocabularies = new ArrayList<Vocabulary>();
            for (int j = 0; j < temp.size(); j++) {
                if (temp.get(j) != "") {
                    // Splits on every colon. "a: b: c" gives three parts and only "b" becomes the
                    // meaning; a line with no colon yields one part and is dropped.
                    String[] values = temp.get(j).split("\\:");
                    if (values.length >= 2) {
                        Vocabulary vocabularyItem = new Vocabulary();
                        vocabularyItem.setVocab(values[0].trim());
                        vocabularyItem.setMean(values[1].trim());
                        vocabularies.add(vocabularyItem);
                    }
                }
            }
        }
        if (transcript != null) {

            // The list view is kept on the activity, so it is found again in this fragment's view
            // on every call.
            activity.episoderowlistview = (ListView) view.findViewById(R.id.episoderowListview);
            // Hide the loading dialog once the list is about to be drawn
            activity.episoderowlistview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true lets the frame draw. The listener stays registered, so this
                    // check runs before every frame, and the dismiss happens only while the dialog
                    // is showing.
                    if (activity.pdLoad != null && activity.pdLoad.isShowing()) {
                        activity.pdLoad.dismiss();
                    }
                    return true;
                }
            });


            activity.episodeRowArrayList = new ArrayList<EpisodeRow>();
            // LayoutUtils cuts the transcript into EpisodeRow items, and the result is shared
            // through the activity's field.
            activity.episodeRowArrayList = LayoutUtils.getEpisodeRow(transcript);
            EpisodeRowArrayAdapter adapter = new EpisodeRowArrayAdapter(activity, activity.episodeRowArrayList, isDownload);
            adapter.notifyDataSetChanged();
            activity.episoderowlistview.setAdapter(adapter);
        }
    }


    /**
     * Builds every row view from scratch. A row is either a table or a vertical stack of text
     * lines, and either one replaces the rowContent placeholder in row_episode.
     */
    public class EpisodeRowArrayAdapter extends ArrayAdapter<EpisodeRow> {
        private final Activity context;
        private final ArrayList<EpisodeRow> episodes;
        private final Boolean isDownloaded;


        public EpisodeRowArrayAdapter(Activity context, ArrayList<EpisodeRow> episodes, Boolean isDownloaded) {
            super(context, R.layout.row_episode, episodes);
            this.context = context;
            this.episodes = episodes;
            this.isDownloaded = isDownloaded;
        }


        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final EpisodeRow episodeRow = episodes.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is always inflated and the recycled view is ignored. Each call removes
            // rowContent from the row, so a reused view would no longer contain it.
            view = inflater.inflate(R.layout.row_episode, parent, false);
            // Captured for the click handlers of the word dialogs created below.
            final DBHelper dbHelper = AppController.getInstance().getDBHelper();

            final TextView textView = (TextView) view.findViewById(R.id.rowContent);

            // The check ignores case because the content is upper-cased first, but the tag must be
            // at the very start. Leading whitespace sends the row down the text path.
            if (episodeRow.getContent().toUpperCase().startsWith("<TABLE>")) {
                TableLayout tableLayout = new TableLayout(context);
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                tableLayout.setLayoutParams(params);

                tableLayout.setPadding(0, 0, 5, 0);

                // getRowsValues gives one string per table row, and getContentRowsValues then
                // splits each row into its cell strings.
                ArrayList<String> content = LayoutUtils.getRowsValues(episodeRow.getContent());
                for (String row : content) {
                    TableRow tableRow1 = new TableRow(context);
                    tableRow1.setLayoutParams(new TableRow.LayoutParams(
                            TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    ArrayList<String> rowValues = LayoutUtils.getContentRowsValues(row);
                    // The weight sum equals the cell count and each cell has width 0 with weight
                    // 1, so the cells share the width equally; with 3 cells, each gets one third.
                    tableRow1.setWeightSum(rowValues.size());
                    for (String rowValue : rowValues) {
                        TextView itemTextView = new TextView(context);
                        itemTextView.setBackgroundResource(R.drawable.table_border);
                        itemTextView.setLayoutParams(new TableRow.LayoutParams(0,
                                TableRow.LayoutParams.MATCH_PARENT,1));
                        itemTextView.setPadding(5, 5, 5, 5);
                        itemTextView.setTextIsSelectable(true);
                        itemTextView.setText(Html.fromHtml(rowValue));

                        itemTextView.setTextSize(12);
                        // Rows of 4 or more cells drop to 10sp; narrower rows keep 12sp.
                        if (rowValues.size() >= 4)
                            itemTextView.setTextSize(10);
                        tableRow1.addView(itemTextView);

                    }
                    tableLayout.addView(tableRow1);

                }
                // The table takes the placeholder's place in the same parent, so the rest of
                // row_episode, such as the play button, stays.
                ViewGroup parentView = (ViewGroup) textView.getParent();
                parentView.removeView(textView);
                parentView.addView(tableLayout);
            } else {
                //region Vocabularies
                ArrayList<String> temp = new ArrayList<String>(Arrays.asList((vocabulary != null ? vocabulary : "").split("\\r?\\n")));
                // Parsed again from the fragment's vocabulary string for every row drawn; no
                // vocabulary links no words.
                final ArrayList<Vocabulary> vocabularies = new ArrayList<Vocabulary>();
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i) != "") {
                        String[] values = temp.get(i).split("\\:");
                        if (values.length >= 2) {
                            Vocabulary vocabulary = new Vocabulary();
                            vocabulary.setVocab(values[0].trim());
                            vocabulary.setMean(values[1].trim());
                            vocabularies.add(vocabulary);

                        }
                    }
                }
                //endregion
                ViewGroup parentView = (ViewGroup) textView.getParent();
                // The placeholder is removed and replaced by the vertical layout built below.
                parentView.removeView(textView);

                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                String simpleContent = episodeRow.getContent();

                // The split matches the exact text "<br />". Other forms such as "<br>" stay
                // inside one item, where Html.fromHtml still renders them as line breaks within a
                // single TextView.
                ArrayList<String> lists = new ArrayList<String>(Arrays.asList(simpleContent.split("<br />")));
                for (final String item : lists) {
                    // Html.fromHtml strips tags and decodes entities, so the spans below are
                    // placed on the visible characters.
                    SpannableString ss = new SpannableString(Html.fromHtml(item));
                    // Words are found in the text as shown, so tags and entities shift no link.
                    final String shown = ss.toString();

                    // A separate ClickableSpan is created for each word, holding that word for its
                    // dialog.
                    for (final Vocabulary vocabulary : vocabularies) {
                        ClickableSpan span = new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                // Asks the database whether this word is already saved for the
                                // current episode, so the dialog opens with the matching heart
                                // icon.
                                Vocabulary vocabularyDb = dbHelper.getVocabularyByName(vocabulary.getVocab(), activity.currentEpisode.getId());
                                vocabulary.setIslove(vocabularyDb != null);
                                final Dialog dialog = new Dialog(activity != null ? activity : getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setContentView(R.layout.dialog_vocabulary);
                                TextView title = (TextView) dialog.findViewById(R.id.vocab);
                                title.setText(vocabulary.getVocab());

                                TextView mean = (TextView) dialog.findViewById(R.id.mean);
                                mean.setText(vocabulary.getMean());
                                final ImageButton love = (ImageButton) dialog.findViewById(R.id.love);
                                if (vocabulary.getIslove())
                                    love.setImageResource(R.drawable.loved);

                                // The database is queried again on each tap, not the islove flag,
                                // so taps alternate between inserting and deleting. First tap on
                                // an unsaved word inserts it and shows the loved icon; the next
                                // tap finds it and deletes it.
                                love.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ImageButton b = (ImageButton) v;

                                        Vocabulary vocabularyDb = dbHelper.getVocabularyByName(vocabulary.getVocab(), activity.currentEpisode.getId());

                                        if (vocabularyDb == null) {
                                            dbHelper.insertVocabulary(vocabulary.getVocab(),
                                                    vocabulary.getMean(), activity.currentEpisode.getId(),
                                                    activity.currentEpisode.getEpisodeName(), activity.currentEpisode.getCategory());
                                            b.setImageResource(R.drawable.loved);
                                        } else {
                                            dbHelper.deleteVocabularyById(vocabularyDb.getId());
                                            b.setImageResource(R.drawable.love);
                                        }
                                    }
                                });
                                dialog.show();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {// override updateDrawState
                                super.updateDrawState(ds);
                                ds.setUnderlineText(true); // set to false to remove underline
                            }
                        };
                        try {
                            if (shown.indexOf(" " + vocabulary.getVocab()) > 0 && shown.indexOf(" " + vocabulary.getVocab()) + (" " + vocabulary.getVocab()).length() <= shown.length()) {
                                ss.setSpan(span, shown.indexOf(" " + vocabulary.getVocab()), shown.indexOf(" " + vocabulary.getVocab()) + (" " + vocabulary.getVocab()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (Exception ex) {

                        }
                    }
                    // Each <br />-separated piece becomes its own TextView inside the row's
                    // vertical layout.
                    TextView row = new TextView(context);
                    row.setTextIsSelectable(true);

                    row.setText(ss, TextView.BufferType.SPANNABLE);
                    // LinkMovementMethod is what makes the ClickableSpans respond to taps.
                    row.setMovementMethod(LinkMovementMethod.getInstance());
                    row.setTextSize(userConfig.getTextSize());


                    layout.addView(row);

                    // play_row is looked up in the row view, so each line of the same row sets the
                    // same listener again.
                    ImageButton play_row = (ImageButton) view.findViewById(R.id.play_row);
                    // Rows with a start time of 0 or less hide the button. Otherwise a tap seeks
                    // the player, and MediaPlayer.seekTo reads the value as milliseconds.
                    if (episodeRow.getStartTime() > 0) {
                        play_row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When no media player has been created, the tap does nothing.
                                if (AppController.getInstance().getMediaPlayer() != null) {
                                    AppController.getInstance().getMediaPlayer().seekTo((int) (episodeRow.getStartTime()));
                                }
                            }
                        });
                    } else {
                        play_row.setVisibility(View.GONE);
                    }

                }
                parentView.addView(layout);
            }

            return view;
        }
    }
}
