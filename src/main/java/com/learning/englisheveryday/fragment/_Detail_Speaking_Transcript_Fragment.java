/*
 * Shows an episode transcript as a scrolling list in which each entry is drawn either as an HTML
 * table or as stacked text lines, and lets the user practise saying lines aloud. onCreateView and
 * updateUIAfterLoaded read the transcript from the host activity's current episode and pass it to
 * setEpisodeText. setEpisodeText splits the transcript into rows and attaches an adapter to the
 * list view. Tapping a line's microphone button opens a full-screen dialog, asks for the
 * RECORD_AUDIO permission, and starts the Speech engine with this fragment as its delegate. The
 * speech callbacks then read the shared dialog field and compare what was heard with the line's
 * text, ignoring case.
 */
package com.learning.englisheveryday.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.Vocabulary;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.interfaces.iEpisodeDetailFragment;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.model.EpisodeRow;
import com.learning.englisheveryday.model.UserConfig;
import com.learning.englisheveryday.speech.GoogleVoiceTypingDisabledException;
import com.learning.englisheveryday.speech.Speech;
import com.learning.englisheveryday.speech.SpeechDelegate;
import com.learning.englisheveryday.speech.SpeechRecognitionNotAvailable;
import com.learning.englisheveryday.speech.SpeechUtil;
import com.learning.englisheveryday.speech.ui.SpeechProgressView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements SpeechDelegate so that the Speech engine reports partial and final recognition
 * results back to this fragment, which updates whichever practice dialog is currently stored in
 * the dialog field.
 */
public class _Detail_Speaking_Transcript_Fragment extends Fragment implements iEpisodeDetailFragment, SpeechDelegate {

    /**
     * Inflated root layout. setEpisodeText looks up the list view inside it, so it must be set
     * before that method runs.
     */
    private View view;
    /**
     * Host activity, set in onAttach or, failing that, in onCreateView. This fragment reads the
     * activity's currentEpisode, isDownload and pdLoad, and writes its episodeSpeakListView and
     * episodeRowArrayList.
     */
    EpisodeDetailActivity activity;
    String transcript = "";
    String vocabulary = "";
    LayoutInflater mInflater;

    /**
     * The most recently opened practice dialog. Each microphone tap replaces it, and all the
     * speech callbacks read this one field, so only the newest dialog receives results.
     */
    private Dialog dialog;
    /**
     * Reference to this fragment, so that code inside the inner adapter, where this means the
     * adapter, can pass the fragment to Speech.startListening as the delegate.
     */
    _Detail_Speaking_Transcript_Fragment detail_speaking_transcript_fragment;
    Boolean isDownloaded;
    UserConfig userConfig;
    /**
     * Progress view of the most recently opened dialog; onRecordAudioPermissionGranted hands it to
     * startListening.
     */
    private SpeechProgressView progress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // getActivity is used only when onAttach did not already store a host.
        if (activity == null) {
            activity = (EpisodeDetailActivity) getActivity();
        }

        detail_speaking_transcript_fragment = this;
        view = inflater.inflate(R.layout.fragment_detail_speaking_transcript, container, false);
        // If the episode has not loaded yet, the view is returned empty; updateUIAfterLoaded fills
        // it in later.
        if (this.activity != null && this.activity.currentEpisode != null) {
            transcript = this.activity.currentEpisode.getTranscript();
            vocabulary = this.activity.currentEpisode.getVocabulary();
            isDownloaded = this.activity.isDownload;

            setEpisodeText(transcript, vocabulary, isDownloaded);
        }

        return view;
    }

    /**
     * Called by the host once episode data is available. It repeats the fill done in onCreateView,
     * so it needs the view to be inflated already, because setEpisodeText looks up the list view
     * in it.
     */
    @Override
    public void updateUIAfterLoaded() {
        if (this.activity != null && this.activity.currentEpisode != null) {
            transcript = this.activity.currentEpisode.getTranscript();
            vocabulary = this.activity.currentEpisode.getVocabulary();
            isDownloaded = this.activity.isDownload;

            setEpisodeText(transcript, vocabulary, isDownloaded);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is of another type, the cast throws; the exception is swallowed and the
        // field keeps its previous value.
        try {
            this.activity = (EpisodeDetailActivity) activity;
        } catch (Exception e) {

        }
    }

    @Override
    public void setContent(Episode item) {

    }

    /**
     * Stores the texts, then reloads the user settings, whose text size getView applies to every
     * text line. It then parses the vocabulary and, when a transcript exists, rebuilds the list
     * rows and the adapter.
     */
    public void setEpisodeText(String transcriptContent, String vocabulary, Boolean isDownloaded) {
        transcript = transcriptContent;
        this.vocabulary = vocabulary;

        userConfig = Utils.getUserSettings();

        //Parse "word: meaning" lines into vocabulary items
        if (vocabulary != null) {
            // The pattern \r?\n splits both Windows and Unix line endings. Each line is then split
            // on colons, and the first two parts are trimmed. For example, "run: move fast" gives
            // the word "run" and the meaning "move fast", while "time: 10:30" gives "time" and
            // "10", because everything after the second colon is dropped.
            ArrayList<String> vocabList = new ArrayList<String>(Arrays.asList(vocabulary.split("\\r?\\n")));
            ArrayList<Vocabulary> listVocabularies = new ArrayList<Vocabulary>();
            for (int i = 0; i < vocabList.size(); i++) {
                if (vocabList.get(i) != "") {
                    String[] vocabMean = vocabList.get(i).split("\\:");
                    // A line with no colon yields a single part and is skipped.
                    if (vocabMean.length >= 2) {
                        Vocabulary vocabClass = new Vocabulary();
                        vocabClass.setVocab(vocabMean[0].trim());
                        vocabClass.setMean(vocabMean[1].trim());
                        listVocabularies.add(vocabClass);
                    }
                }
            }
        }

        if (transcript != null) {

            // The list view is found in this fragment's layout but stored on the host activity,
            // which shares it.
            activity.episodeSpeakListView = (ListView) view.findViewById(R.id.episodespeakListview);
            ViewTreeObserver observer = activity.episodeSpeakListView.getViewTreeObserver();
            // Dismisses the host's loading dialog the first time the list is about to draw. The
            // listener is never removed, so it runs before every draw, but dismiss is only called
            // while the dialog is showing. Returning true lets the draw go ahead.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (activity.pdLoad != null) {
                        if (activity.pdLoad.isShowing()) {
                            activity.pdLoad.dismiss();
                        }
                    }
                    return true;
                }
            });

            activity.episodeRowArrayList = new ArrayList<>();
            // Replaces the empty list created on the line above with the rows that
            // LayoutUtils.getEpisodeRow splits out of the transcript.
            activity.episodeRowArrayList = LayoutUtils.getEpisodeRow(transcript);

            EpisodeRowArrayAdapter adapter = new EpisodeRowArrayAdapter(activity, activity.episodeRowArrayList, isDownloaded);
            adapter.notifyDataSetChanged();
            activity.episodeSpeakListView.setAdapter(adapter);

        }

    }

    /**
     * Renders each EpisodeRow in one of two ways. Content that starts with a table tag becomes a
     * TableLayout. Anything else is split at break tags into selectable text lines, each non-bold
     * line getting a microphone button that opens the speaking-practice dialog.
     */
    public class EpisodeRowArrayAdapter extends ArrayAdapter<EpisodeRow> {

        private final Activity context;
        private final ArrayList<EpisodeRow> episodes;
        private final Boolean isDownloaded;

        public EpisodeRowArrayAdapter(Activity context, ArrayList<EpisodeRow> episodes, Boolean isDownloaded) {
            super(context, R.layout.row_episode_speaking, episodes);
            this.context = context;
            this.episodes = episodes;
            this.isDownloaded = isDownloaded;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row layout is inflated on every call, and convertView is not used.
            EpisodeRow episode = episodes.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.row_episode_speaking, parent, false);

            AppController.getInstance().getDBHelper();

            // rowContent is only a placeholder. Both branches below remove it from its parent and
            // put a generated layout in its place.
            TextView rowContent = (TextView) rowView.findViewById(R.id.rowContent);

            //Check content is a table
            if (episode.getContent().toUpperCase().startsWith("<TABLE>")) {
                //Create table view
                TableLayout tableLayout = new TableLayout(context);
                TableRow.LayoutParams tableLayoutParam = new TableRow.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tableLayout.setLayoutParams(tableLayoutParam);
                tableLayout.setPadding(0, 0, 5, 0);

                // LayoutUtils.getRowsValues returns one string per table row, and
                // getContentRowsValues splits each of those into its cell strings.
                ArrayList<String> rowsArray = LayoutUtils.getRowsValues(episode.getContent());
                for (String rowValue : rowsArray) {

                    //Create table row
                    TableRow tableRow = new TableRow(context);
                    TableRow.LayoutParams tableRowParam = new TableRow.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    tableRow.setLayoutParams(tableRowParam);
                    ArrayList<String> columnsArray = LayoutUtils.getContentRowsValues(rowValue);
                    // The weight sum equals the number of columns, and each cell has width 0 and
                    // weight 1, so the cells share the width equally; with 3 columns, each gets
                    // one third.
                    tableRow.setWeightSum(columnsArray.size());

                    for (String colValue : columnsArray) {
                        TextView columnView = new TextView(context);
                        columnView.setBackgroundResource(R.drawable.table_border);
                        TableRow.LayoutParams columnViewParam = new TableRow.LayoutParams(
                                0,
                                ViewGroup.LayoutParams.MATCH_PARENT, 1
                        );
                        columnView.setLayoutParams(columnViewParam);
                        columnView.setPadding(5, 5, 5, 5);
                        columnView.setTextIsSelectable(true);
                        columnView.setText(Html.fromHtml(colValue));
                        columnView.setTextSize(12);
                        // With 4 or more columns, the cell text shrinks from size 12 to 10 so that
                        // the narrower cells still fit.
                        if (columnsArray.size() >= 4) {
                            columnView.setTextSize(10);
                        }
                        tableRow.addView(columnView);
                    }

                    tableLayout.addView(tableRow);
                }

                ViewGroup ll = (ViewGroup) rowContent.getParent();
                ll.removeView(rowContent);
                ll.addView(tableLayout);

            } else {

                //Handle other tag html
                ViewGroup ll = (ViewGroup) rowContent.getParent();
                ll.removeView(rowContent);

                //Create LinearLayoutView
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                linearLayout.setLayoutParams(linearLayoutParam);

                // The split matches the literal "<br />" only, so "<br>" or "<br/>" stays inside a
                // line and is left to Html.fromHtml.
                ArrayList<String> rowsArray = new ArrayList<String>(Arrays.asList(episode.getContent().split("<br />")));

                for (final String rowitem : rowsArray) {
                    //Convert html to spannable text
                    SpannableString s = new SpannableString(Html.fromHtml(rowitem));

                    // A button is added only when the line neither starts with <b> nor ends with
                    // </b>. For example, "<b>Host:</b> hi" and "Say <b>this</b>" both get no
                    // button, while "Hello there" gets one.
                    if (!rowitem.startsWith("<b>") && !rowitem.endsWith("</b>")) {
                        //Create button
                        ImageButton voiceButton = new ImageButton(activity);
                        voiceButton.setBackgroundResource(R.drawable.microphone);

                        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        buttonLayoutParam.setMargins(2, 2, 2, 2);
                        voiceButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        voiceButton.setLayoutParams(buttonLayoutParam);
                        // The button is added before the line's text view, so in the vertical
                        // layout it appears above its line.
                        linearLayout.addView(voiceButton);

                        voiceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every tap builds a new dialog and overwrites the shared field,
                                // which the speech callbacks use from then on.
                                dialog = new Dialog(context, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setCanceledOnTouchOutside(false);

                                dialog.setContentView(R.layout.speak);

                                // Stored in the fragment field so that
                                // onRecordAudioPermissionGranted can pass it to the speech engine.
                                progress = (SpeechProgressView) dialog.findViewById(R.id.progress);

                                // Five colours for the progress view.
                                int[] colors = {
                                        ContextCompat.getColor(activity, android.R.color.black),
                                        ContextCompat.getColor(activity, android.R.color.darker_gray),
                                        ContextCompat.getColor(activity, android.R.color.black),
                                        ContextCompat.getColor(activity, android.R.color.holo_orange_dark),
                                        ContextCompat.getColor(activity, android.R.color.holo_red_dark)
                                };
                                progress.setColors(colors);

                                Button buttonClose = (Button) dialog.findViewById(R.id.btnClose);
                                ImageButton buttonSpeak = (ImageButton) dialog.findViewById(R.id.btnSpeak);
                                TextView tvText = (TextView) dialog.findViewById(R.id.tvText);

                                // tvText holds the line as shown, without its tags, and the speech
                                // callbacks compare results against this text.
                                if (tvText != null)
                                    tvText.setText(s.toString());

                                buttonClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                buttonSpeak.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The speak button toggles. A tap while listening stops
                                        // recognition; otherwise it asks for the microphone
                                        // permission first and only starts listening once the
                                        // permission is granted.
                                        if (Speech.getInstance().isListening()) {
                                            Speech.getInstance().stopListening();
                                        } else {
                                            // RxPermissions asks for the permission at runtime and
                                            // passes a single true or false result to the
                                            // subscriber.
                                            RxPermissions.getInstance(activity)
                                                    .request(Manifest.permission.RECORD_AUDIO)
                                                    .subscribe(granted -> {
                                                        if (granted) {
                                                            onRecordAudioPermissionGranted();
                                                        } else {
                                                            Toast.makeText(activity, "You need to grant the permission to use the microphone", Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                        }
                                    }
                                });

                                dialog.show();

                            }
                        });

                    }

                    //Create text view
                    TextView textView = new TextView(context);
                    textView.setTextIsSelectable(true);
                    textView.setText(s, TextView.BufferType.SPANNABLE);

                    //Make links clickable
                    textView.setMovementMethod(LinkMovementMethod.getInstance());

                    //Set font size
                    textView.setTextSize(userConfig.getTextSize());
                    linearLayout.addView(textView);
                }

                ll.addView(linearLayout);
            }
            return rowView;
        }

        /**
         * Swaps the speak button for the result area while listening; onSpeechResult swaps them
         * back. It stops any text-to-speech output before listening, then passes the current
         * progress view and this fragment as the delegate. If recognition is unavailable, or
         * Google Voice Typing is disabled, it shows an explanatory dialog instead.
         */
        private void onRecordAudioPermissionGranted() {
            if (dialog.isShowing()){
                ImageButton buttonSpeak = (ImageButton) dialog.findViewById(R.id.btnSpeak);
                LinearLayout tvResult = (LinearLayout) dialog.findViewById(R.id.linearLayout);
                buttonSpeak.setVisibility(View.GONE);
                tvResult.setVisibility(View.VISIBLE);
            }

            try {
                Speech.getInstance().stopTextToSpeech();
                Speech.getInstance().startListening(progress, detail_speaking_transcript_fragment);

            } catch (SpeechRecognitionNotAvailable exc) {
                showSpeechNotSupportedDialog();

            } catch (GoogleVoiceTypingDisabledException exc) {
                showEnableGoogleVoiceTyping();
            }

        }
        /**
         * Asks whether to install the Google app. Only the Yes button acts, by sending the user to
         * the app store; No simply closes the dialog.
         */
        private void showSpeechNotSupportedDialog() {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            SpeechUtil.redirectUserToGoogleAppOnPlayStore(activity);
                            break;
                    }

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Speech recognition is not available on this device. Do you want to install Google app to have speech recognition?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();

        }

        /**
         * The Yes button has an empty handler, so pressing it only closes this notice.
         */
        private void showEnableGoogleVoiceTyping() {
            new AlertDialog.Builder(activity)
                    .setMessage("Please enable Google Voice Typing to use speech recognition!") .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();

        }
    }

    @Override
    public void onStartOfSpeech() {

    }

    @Override
    public void onSpeechRmsChanged(float value) {

    }

    /**
     * Rebuilds tvResult from the partial results, each followed by a space, and shows a "Good"
     * toast when the result matches the line's text after trimming and upper-casing. For example,
     * ["hello", "world"] becomes "hello world ", which matches "Hello world" and triggers the
     * toast.
     */
    @Override
    public void onSpeechPartialResults(List<String> results) {

        if (this.dialog.isShowing()) {
            TextView tvResult = (TextView) this.dialog.findViewById(R.id.tvResult);
            TextView tvText = (TextView) this.dialog.findViewById(R.id.tvText);
            tvResult.setText("");
            for (String result : results) {
                tvResult.append(result + " ");
            }
            String resultText = tvResult.getText().toString();
            String text = (String) tvText.getText();
            if ( resultText.trim().toUpperCase().equals(text.trim().toUpperCase())){
                Toast.makeText(activity, "Good", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Restores the speak button and hides the result area, then replies with speech: "Repeat
     * please" for an empty result, "Welldone" when the result equals the line's text ignoring case
     * and outer spaces, and otherwise the recognised text read back.
     */
    @Override
    public void onSpeechResult(String result) {
        if (this.dialog.isShowing()) {

            ImageButton button = (ImageButton) this.dialog.findViewById(R.id.btnSpeak);
            LinearLayout vResult = (LinearLayout) this.dialog.findViewById(R.id.linearLayout);

            button.setVisibility(View.VISIBLE);
            vResult.setVisibility(View.GONE);
        }
        if (result.isEmpty()) {
            Speech.getInstance().say("Repeat please");
        } else {


            TextView tvText = (TextView) this.dialog.findViewById(R.id.tvText);
            String text = (String) tvText.getText();

            // Punctuation counts in this comparison, so "Hello, world." does not match a result of
            // "hello world".
            if ( result.trim().toUpperCase().equals(text.trim().toUpperCase())){
                Speech.getInstance().say("Welldone");
            }
            else
                Speech.getInstance().say(result);
        }
    }

}
