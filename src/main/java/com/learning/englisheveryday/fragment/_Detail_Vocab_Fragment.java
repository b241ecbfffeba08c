/*
 * Lists the current episode's vocabulary, parsed from "word: meaning" lines, with a heart button
 * on each entry that saves or removes the word in the database, and adds a banner ad. onCreateView
 * builds Vocabulary items, marks those already saved for this episode and binds them through the
 * inner adapter; it then chooses the ad type from the remote config. The fragment also implements
 * the speech callbacks, which compare recognised text with the text shown in a dialog and respond
 * by toast or by speech. Those callbacks and the adapter's speech helpers work on the dialog
 * field, so it must hold a dialog with the expected views before they run.
 */
package com.learning.englisheveryday.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.learning.englisheveryday.EpisodeDetailActivity;
import com.learning.englisheveryday.R;
import com.learning.englisheveryday.Vocabulary;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.common.RemoteConfig;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.speech.GoogleVoiceTypingDisabledException;
import com.learning.englisheveryday.speech.Speech;
import com.learning.englisheveryday.speech.SpeechDelegate;
import com.learning.englisheveryday.speech.SpeechRecognitionNotAvailable;
import com.learning.englisheveryday.speech.SpeechUtil;
import com.learning.englisheveryday.speech.ui.SpeechProgressView;
import com.startapp.android.publish.ads.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class _Detail_Vocab_Fragment extends Fragment implements SpeechDelegate {
    EpisodeDetailActivity activity;
    LayoutInflater mInflater;
    DBHelper dbHelper;
    private View view;
    /**
     * Points at this fragment so code inside the inner adapter can pass it to
     * Speech.startListening as the SpeechDelegate.
     */
    _Detail_Vocab_Fragment detail_vocab_fragment;

    //region VocabPlayground
    private Dialog dialog;
    /**
     * Passed to Speech.startListening together with the delegate.
     */
    private SpeechProgressView progress;

    //endregion

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        detail_vocab_fragment = this;
        if (activity == null) activity = (EpisodeDetailActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_detail_vocab, container, false);
        dbHelper = AppController.getInstance().getDBHelper();
        final ListView vocabularylistview = (ListView) view.findViewById(R.id.listVocab);
        // Without a current episode the list stays empty, but the banner below is still added.
        if (activity.currentEpisode != null) {
            // Unlike the transcript fragment, this assumes getVocabulary returns a non-null
            // string.
            ArrayList<String> temp = new ArrayList<String>(Arrays.asList(activity.currentEpisode.getVocabulary().split("\\r?\\n")));
            ArrayList<Vocabulary> vocabularies = new ArrayList<Vocabulary>();
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i) != "") {
                    String[] values = temp.get(i).split("\\:");
                    // Created for every non-skipped line, but added to the list only when the line
                    // has a word and a meaning.
                    Vocabulary vocabulary = new Vocabulary();
                    if (values.length >= 2) {
                        vocabulary.setVocab(values[0].trim());
                        vocabulary.setMean(values[1].trim());
                        // One database lookup per word, by name and episode id, sets the initial
                        // heart state.
                        Vocabulary vocabularyDb = dbHelper.getVocabularyByName(values[0].trim(), activity.currentEpisode.getId());
                        if (vocabularyDb != null)
                            vocabulary.setIslove(true);
                        vocabularies.add(vocabulary);

                    }
                }
            }

            // Any exception while binding is swallowed and leaves the list without an adapter.
            try {
            VocabularyArrayAdapter adapter = new VocabularyArrayAdapter(activity, vocabularies);
                if (vocabularylistview != null && adapter != null) {
                    vocabularylistview.setAdapter(adapter);
                    LayoutUtils.setListViewHeightBasedOnItems(vocabularylistview);
                }
            } catch (Exception ex) {

            }
        }

        //---banner ad---
        LinearLayout layout;
        layout = (LinearLayout) view.findViewById(R.id.adView);
        try {
            // Uses the Banner class when the remote ads type equals STARTAPP, ignoring case. Any
            // other type, or a null config, uses a LARGE_BANNER AdView. An exception here, such as
            // a null ads type failing toUpperCase, falls through to the same AdView setup in the
            // catch block.
            if (RemoteConfig.getInstance() != null && RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                Banner banner = new Banner(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                banner.setLayoutParams(params);

                if (layout != null)
                    layout.addView(banner);
            } else {
                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.LARGE_BANNER);
                adView.setAdUnitId(getResources().getString(R.string.banner_detail_unit_id));

                // An empty request built with defaults.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                if (layout != null)
                    layout.addView(adView);
            }
        } catch (Exception ex) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner_detail_unit_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (layout != null)
                layout.addView(adView);
        }
        //---banner ad---
        return view;
    }

    /**
     * Adapter for the vocabulary list. Each row shows word, meaning and a heart toggle; the speak
     * button is kept hidden.
     */
    public class VocabularyArrayAdapter extends ArrayAdapter<Vocabulary> {

        private final Activity context;
        private final ArrayList<Vocabulary> vocabularies;

        public VocabularyArrayAdapter(Activity context, ArrayList<Vocabulary> vocabularies) {
            super(context, R.layout.row_vocabulary_detail, vocabularies);
            this.context = context;
            this.vocabularies = vocabularies;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final Vocabulary vocabulary = vocabularies.get(position);
            final LayoutInflater inflater = context.getLayoutInflater();
            // A new row is always inflated, so the heart starts from the layout's drawable and is
            // only switched to loved when islove is set.
            view = inflater.inflate(R.layout.row_vocabulary_detail, parent, false);

            TextView vocab = (TextView) view.findViewById(R.id.vocab);
            vocab.setText(vocabulary.getVocab());
            TextView mean = (TextView) view.findViewById(R.id.mean);
            mean.setText(vocabulary.getMean());
            ImageButton love = (ImageButton) view.findViewById(R.id.love);


            if (vocabulary.getIslove())
                love.setImageResource(R.drawable.loved);

            // Checks the database at tap time, then updates both the database and the item's
            // islove flag. A row redrawn after scrolling therefore shows the current state.
            love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton b = (ImageButton) v;
                    final DBHelper dbHelper = AppController.getInstance().getDBHelper();
                    Vocabulary vocabularyDb = dbHelper.getVocabularyByName(vocabulary.getVocab(), activity.currentEpisode.getId());

                    if (vocabularyDb != null) {
                        _Detail_Vocab_Fragment.this.dbHelper.deleteVocabularyById(vocabularyDb.getId());
                        vocabulary.setIslove(false);
                        b.setImageResource(R.drawable.love);
                    } else {
                        AppController.getInstance().getDBHelper().insertVocabulary(vocabulary.getVocab(),
                                vocabulary.getMean(), activity.currentEpisode.getId(), activity.currentEpisode.getEpisodeName(), activity.currentEpisode.getCategory());
                        vocabulary.setIslove(true);
                        b.setImageResource(R.drawable.loved);
                    }
                }
            });

            //region Speech Vocab

            //region hide speak button
            ImageButton speak = (ImageButton) view.findViewById(R.id.speak);
            // Hidden on every row.
            speak.setVisibility(View.GONE);
                                    //endregion
            //endregion

            return view;

        }

        /**
         * While the dialog is showing, swaps the speak button for the linearLayout panel.
         * Text-to-speech is stopped before listening starts. The two recognition failures each
         * lead to their own explanation dialog.
         */
        private void onRecordAudioPermissionGranted() {
            if (dialog.isShowing()) {
                ImageButton btnSpeak = (ImageButton) dialog.findViewById(R.id.btnSpeak);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayout);
                btnSpeak.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
            }
            try {
                Speech.getInstance().stopTextToSpeech();
                Speech.getInstance().startListening(progress, detail_vocab_fragment);

            } catch (SpeechRecognitionNotAvailable exc) {
                showSpeechNotSupportedDialog();

            } catch (GoogleVoiceTypingDisabledException exc) {
                showEnableGoogleVoiceTyping();
            }
        }

        /**
         * Not cancelable, so the user must choose. Yes sends the user to the store page via
         * SpeechUtil, and No simply closes the dialog.
         */
        private void showSpeechNotSupportedDialog() {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case Dialog.BUTTON_POSITIVE:
                            SpeechUtil.redirectUserToGoogleAppOnPlayStore(activity);
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Speech recognition is not available on this device. Do you want to install Google app to have speech recognition?")
                    .setCancelable(false).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }

        /**
         * A single Yes button that only closes the message.
         */
        private void showEnableGoogleVoiceTyping() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Please enable Google Voice Typing to use speech recognition!")
                    .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // A failed cast is swallowed and leaves the field as it was.
            this.activity = (EpisodeDetailActivity) activity;
        }
        catch (Exception ex){}
    }

    @Override
    public void onStartOfSpeech() {
    }

    @Override
    public void onSpeechRmsChanged(float value) {
    }

    /**
     * Rebuilds tvResult from all partials, each followed by a space, then compares it with tvText
     * after trimming and upper-casing. For example, ["hello", "world"] becomes "hello world ",
     * which matches "Hello World" and shows the "Good" toast.
     */
    @Override
    public void onSpeechPartialResults(List<String> results) {
        if(dialog.isShowing()) {
            TextView tvText = (TextView) dialog.findViewById(R.id.tvResult);
            TextView tvSay = (TextView) dialog.findViewById(R.id.tvText);
            tvText.setText("");
            for (String partial : results) {
                tvText.append(partial + " ");
            }
            String full_text = (String) tvText.getText();
            String original_text = (String) tvSay.getText();
            if (full_text.trim().toUpperCase().equals(original_text.trim().toUpperCase())) {
                Toast.makeText(activity, "Good",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Restores the speak button and hides the listening panel. Then it speaks "Repeat please" for
     * an empty result, "Welldone" when the result matches tvText ignoring case and surrounding
     * spaces, and otherwise reads the recognised text back.
     */
    @Override
    public void onSpeechResult(String result) {
        if(dialog.isShowing()) {
            ImageButton btnSpeak = (ImageButton) dialog.findViewById(R.id.btnSpeak);
            LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayout);
            btnSpeak.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        }
        if (result.isEmpty()) {
            Speech.getInstance().say("Repeat please");
        } else {
            TextView tvSay = (TextView) dialog.findViewById(R.id.tvText);
            String original_text = (String) tvSay.getText();
            if (result.trim().toUpperCase().equals(original_text.trim().toUpperCase()))
                Speech.getInstance().say("Welldone");
            else Speech.getInstance().say(result);
        }
    }
}
