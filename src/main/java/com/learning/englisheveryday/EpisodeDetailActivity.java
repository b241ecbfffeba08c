/*
 * Shows one episode with its audio player, a three-page pager and controls for download,
 * favourite, vocabulary and grammar. onCreate reads the episode id, name, category and episode
 * list from the launching intent, wires the views and then calls LoadEpisode. LoadEpisode either
 * plays a stored download through getDownloadedFileUrl or starts an EpisodeRequest, which reports
 * back in onLoadEpisodeComplete. Playback uses the shared player held by AppController: OnPlay
 * prepares the file URL, tries the second URL after ten seconds, and starts or messages
 * MediaPlayerService. The updateSeekBarTime runnable polls the player every 100 ms to move the
 * seek bar, advance tracks by repeat and shuffle mode, and highlight transcript rows.
 */
package com.learning.englisheveryday;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.learning.englisheveryday.baseclass.CustomMediaPlayer;
import com.learning.englisheveryday.baseclass.DownloadTask;
import com.learning.englisheveryday.baseclass.EpisodeRequest;
import com.learning.englisheveryday.common.AdManager;
import com.learning.englisheveryday.common.AppController;
import com.learning.englisheveryday.common.Enumaration;
import com.learning.englisheveryday.common.FileUtils;
import com.learning.englisheveryday.common.LayoutUtils;
import com.learning.englisheveryday.common.MediaPlayerService;
import com.learning.englisheveryday.common.PagerAdapter;
import com.learning.englisheveryday.common.RemoteConfig;
import com.learning.englisheveryday.common.Utils;
import com.learning.englisheveryday.database.DBHelper;
import com.learning.englisheveryday.fragment._ListQuestionFragment;
import com.learning.englisheveryday.interfaces.EpisodeDetailFragmentFactory;
import com.learning.englisheveryday.interfaces.iEpisodeDetailFragment;
import com.learning.englisheveryday.interfaces.onDownloadEpisodeComplete;
import com.learning.englisheveryday.interfaces.onLoadEpisodeComplete;
import com.learning.englisheveryday.model.Episode;
import com.learning.englisheveryday.model.EpisodeRow;
import com.learning.englisheveryday.model.Question;
import com.learning.englisheveryday.model.UserConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements both loader callbacks so that EpisodeRequest and DownloadTask can hand results back.
 * Both receive episodeDetailfragmentActivity, which onCreate points at this instance, as the
 * context field also is.
 */
public class EpisodeDetailActivity extends AppCompatActivity implements
        onLoadEpisodeComplete, onDownloadEpisodeComplete {
    Context context;
    ProgressDialog mProgressDialog;
    EpisodeDetailActivity episodeDetailfragmentActivity;
    /**
     * currentEpisode is set together with episode once a load finishes, and onCreateOptionsMenu
     * reads it. episode is replaced at the start of every LoadEpisode by the stored row, so it is
     * null while an episode with no stored row is still being fetched.
     */
    public Episode currentEpisode;
    StartAppAd startAppAd;
    StartAppAd startAppAdReward;
    private RewardedVideoAd mRewardedVideoAd;
    public ProgressDialog pdLoad;
    /**
     * Set to true by updateSeekBarTime once the play position passes a third of the duration. For
     * example, with finalTime 90000 ms it flips after 30000 ms.
     */
    public boolean isReplay = false;
    /**
     * Set to true by getDownloadedFileUrl when the episode plays from a local file. buildFragments
     * copies it into the transcript page's arguments under "isdownload".
     */
    public boolean isDownload = false;
    /**
     * Static so the static MessageHandler can change the play icon without holding an activity
     * reference. Every onCreate reassigns them to the views of the newest instance.
     */
    static ImageButton btnPlay, btnFavourite, btnDownload,
                        btnDelete, btnRewind, btnForward,
                        btnRepeat, btnshuffle;
    ProgressBar playProgress;
    public PagerAdapter pAdapter;
    Toolbar toolbar;
    private String category = "";
    private String episodeName = "";
    private String episodeId = "";
    private SeekBar seekbar;
    public TextView txtEpisodeName, txtduration;
    private Dialog dialog;
    DBHelper dbHelper;
    /**
     * Replaced with episode.getVocabularies() in onLoadEpisodeComplete. The vocabulary dialog
     * builds its own list from the raw vocabulary text instead.
     */
    ArrayList<Vocabulary> arrayVocabularies = new ArrayList<Vocabulary>();
    public ArrayList<Question> arrayListQuestion;
    /**
     * Runs updateSeekBarTime on the main thread every 100 ms while playing. stopSeekbarUpdate
     * removes the pending post before a track change.
     */
    private Handler durationHandler = new Handler();
    EpisodeDetailFragmentFactory factory = new EpisodeDetailFragmentFactory();
    /**
     * NUM_PAGES sets both the number of pager fragments built in buildFragments and the number of
     * indicator dots added in onCreate. The two loops rely on this shared count.
     */
    public int position, NUM_PAGES = 3;
    iEpisodeDetailFragment detail_vocab_grammar_fragment, detail_listepisode_fragment,
            detail_speaking_transcript_fragment, detail_transcript_fragment;
    private MediaPlayerService mediaPlayerService;
    Episode episode;
    private UserConfig userConfig;
    public ViewPager vPager;
    /**
     * Both values are in milliseconds, taken from the player's getCurrentPosition and getDuration.
     * finalTime also becomes the seek bar maximum, so seek bar progress is in milliseconds.
     */
    private double timeElapsed = 0, finalTime = 0;
    /**
     * Read by updateSeekBarTime's auto-scroll. Each row's start and end times are compared with
     * timeElapsed to choose which line of episoderowlistview to highlight.
     */
    public ArrayList<EpisodeRow> episodeRowArrayList;
    /**
     * The episode list passed in the intent under "episodes". The forward and rewind buttons and
     * the auto-advance at the end of a track index into it, and shuffle reorders it in place with
     * Collections.shuffle.
     */
    public ArrayList<Episode> mainEpisodesArray;
    /**
     * PlayAudio is broadcast to an already bound MediaPlayerService to switch it to a new episode.
     * PlayPause is broadcast after every tap on the play button.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.learning.englisheveryday.audioplayer.PlayAudio";
    public static final String Broadcast_PLAY_PAUSE_AUDIO = "com.learning.englisheveryday.audioplayer.PlayPause";
    /**
     * A Messenger wrapping this handler goes to MediaPlayerService with each start or switch
     * request. Messages with arg1 0 or 1 set the play or pause icon.
     */
    public static Handler messageHandler = new MessageHandler();
    public ListView episoderowlistview;
    public ListView episodeSpeakListView;
    /**
     * Set by serviceConnection and carried across recreation through the saved instance state.
     * While it is true, OnPlay and the track buttons broadcast to the running service instead of
     * starting and binding it again.
     */
    boolean serviceBound = false;
    /**
     * Despite the name, holds the buffered position in milliseconds. The value becomes the seek
     * bar's secondary progress, whose maximum is the duration.
     */
    private int bufferingPercent;
    /**
     * Kept equal to episodeId by LoadEpisode.
     */
    public String EpisodeId;
    /**
     * Runs in this order: layout, ads, intent extras, toolbar, buttons, seek bar, pager, and
     * finally LoadEpisode. Buttons and txtEpisodeName must be found before LoadEpisode runs,
     * because it sets their icons, visibility and text.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout without an ad area is used when ads are hidden. Later lookups such as
        // R.id.adView are null-checked because of this.
        if (!Utils.getIsHideAds())
            setContentView(R.layout.episode_detail);
        else
            setContentView(R.layout.episode_detail_pay);


        startAppAd = new StartAppAd(this);
        // A second StartAppAd instance is kept for rewarded video. When a video completes,
        // onDownLoad runs, which is how the StartApp download path starts the download after the
        // user watches.
        startAppAdReward = new StartAppAd(this);

        startAppAdReward.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
        startAppAdReward.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                onDownLoad();
            }
        });

        context = this;
        episodeDetailfragmentActivity = this;

        // When ads are hidden the ad container is collapsed. Otherwise generateAds fills it and,
        // for the non-StartApp type, also prepares mRewardedVideoAd.
        if(Utils.getIsHideAds()){
            LinearLayout lnAds = (LinearLayout) this.findViewById(R.id.adView);
            if(lnAds != null){
                lnAds.setVisibility(View.GONE);
            }
        } else if (!Utils.getIsHideAds()) {
            generateAds();
        }

        // Expects extras under "id", "category", "episodename" and "episodes". The same keys are
        // written by the track buttons and OnPlay for MediaPlayerService. A missing "episodes"
        // leaves mainEpisodesArray null until LoadEpisode builds a fallback list.
        Bundle bundle = getIntent().getExtras();
        episodeId = bundle.getString("id");
        category = bundle.getString("category");
        episodeName = bundle.getString("episodename");
        mainEpisodesArray = (ArrayList<Episode>) bundle.getSerializable("episodes");

        userConfig = Utils.getUserSettings();
        dbHelper = AppController.getInstance().getDBHelper();


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation resets and releases the shared player before finishing, so audio stops
        // with the screen. Errors are ignored so that finish() still runs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(AppController.getInstance().getMediaPlayer()!=null) {
                        AppController.getInstance().resetMediaPlayer();
                        AppController.getInstance().releaseMediaPlayer();
                    }
                }
                catch (Exception e){

                }
                finish();
            }
        });

        btnPlay = (ImageButton)findViewById(R.id.media_play);
        btnFavourite = (ImageButton) findViewById(R.id.favourite);
        btnDownload = (ImageButton) findViewById(R.id.download);
        btnDelete = (ImageButton) findViewById(R.id.delete);
        btnRewind = (ImageButton) findViewById(R.id.btnRewind);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        btnshuffle = (ImageButton) findViewById(R.id.btnshuffle);
        playProgress = (ProgressBar) findViewById(R.id.playProgress);

        btnDelete.setOnClickListener(btnDeleteOnClickListener);
        btnPlay.setOnClickListener(btnPlayOnClickListener);
        btnFavourite.setOnClickListener(btnFavouriteOnClickListener);
        btnDownload.setOnClickListener(btnDownloadOnClickListener);
        btnRewind.setOnClickListener(btnRewindOnClickListener);
        btnForward.setOnClickListener(btnForwardOnClickListener);
        btnRepeat.setOnClickListener(btnRepeatOnClickListener);
        btnshuffle.setOnClickListener(btnShuffleOnClickListener);
        findViewById(R.id.btnVocabulary).setOnClickListener(btnVocabularyOnClickListener);
        findViewById(R.id.btnGrammar).setOnClickListener(btnGrammarOnClickListener);

        // Restores the repeat and shuffle icons from the mode kept in AppController. In this code
        // the shuffle icon is set only inside the RepeatAll branch.
        if(AppController.getInstance().getRepreatType() == Enumaration.RepreatType.RepeatAll){
            btnRepeat.setImageResource(R.drawable.repeatall);
            if(AppController.getInstance().isShuffle()) {
                btnshuffle.setImageResource(R.drawable.shuffle);
            }
        }
        txtEpisodeName = (TextView) findViewById(R.id.episodeName);
        txtEpisodeName.setText(episodeName);
        txtduration = (TextView) findViewById(R.id.episodeDuration);
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        // Seeks only on user drags. The setProgress calls made every 100 ms by updateSeekBarTime
        // report fromUser false, so they do not feed back into seekTo.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && AppController.getInstance().getMediaPlayer() != null) {
                    AppController.getInstance().getMediaPlayer().seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The factory keys choose each page or overlay: episode list, vocabulary and grammar,
        // speaking practice and transcript. The speaking fragment is not a pager page;
        // onOptionsItemSelected adds it over the pager.
        detail_vocab_grammar_fragment =  factory.getDetailFragment("VOCAB_GRAMMAR");
        detail_listepisode_fragment = factory.getDetailFragment("LIST_EPISODE");
        detail_speaking_transcript_fragment = factory.getDetailFragment("MIC_EPISODE");
        detail_transcript_fragment = factory.getDetailFragment("TRANS_EPISODE");
        final RadioGroup radioGroup= (RadioGroup) findViewById(R.id.radiogroup);
        // Converts 5 dp to pixels for the current screen. The result is used as each dot's width
        // and height and as the gap between dots.
        DisplayMetrics metrics = LayoutUtils.getDisplayMetrics(this);
        int size = LayoutUtils.getDPI(5, metrics);


        // Adds one dot per page, tagged with the page index so onPageSelected can find it with
        // findViewWithTag. Every dot but the last gets a right margin. Dot 1 starts checked to
        // match setCurrentItem(1) below.
        for (int i = 0; i < NUM_PAGES; i++){
            RadioButton button = new RadioButton(this);
            button.setWidth(size);
            button.setHeight(size);
            button.setTag(i);
            button.setBackgroundResource(R.drawable.custom_radio_style);
            if(i != NUM_PAGES -1) {
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, size, 0);
                button.setLayoutParams(params);
            }
            radioGroup.addView(button);
            if(i == 1){
                button.setChecked(true);
            }
        }
        // The pager opens on item 1, the vocabulary and grammar page, with the episode list to its
        // left and the transcript to its right.
        position = 0;
        vPager = (ViewPager) findViewById(R.id.detail_view_pager);
        List<Fragment> fragments = buildFragments();
        pAdapter = new PagerAdapter(EpisodeDetailActivity.this, getSupportFragmentManager(), fragments);
        vPager.setAdapter(pAdapter);
        pAdapter.notifyDataSetChanged();
        vPager.setCurrentItem(1, true);
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checks the dot whose tag equals the selected page. With NUM_PAGES at 3, pages 0
                // to 2 are the ones the adapter produces.
                switch (position)
                {
                    case 0: {
                        View rbutton  = radioGroup.findViewWithTag(0);
                        radioGroup.check(rbutton.getId());
                        break;
                    }
                    case 1: {
                        View rbutton  = radioGroup.findViewWithTag(1);
                        radioGroup.check(rbutton.getId());
                        break;
                    }
                    case 2: {
                        View rbutton  = radioGroup.findViewWithTag(2);
                        radioGroup.check(rbutton.getId());
                        break;
                    }
                    case 3: {
                        View rbutton  = radioGroup.findViewWithTag(3);
                        radioGroup.check(rbutton.getId());
                        break;
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // The first load passes playWhenReady false and showAd true. The episode is shown with the
        // play icon and may show an interstitial, but does not start playing.
        LoadEpisode(episodeId,episodeName,category,false,true);
    }

    /*
     * Builds the pager pages: episode list, vocabulary/grammar and transcript
     */
    private List<Fragment> buildFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        for(int index = 0; index < NUM_PAGES; index++){
            if(index == 0) {
                fList.add((Fragment) detail_listepisode_fragment);
            }else if(index == 1){
                fList.add((Fragment) detail_vocab_grammar_fragment);
            }else if(index == 2){
                // When called from onCreate, episode is still null because LoadEpisode runs
                // afterwards, so this bundle stays empty. The transcript page is brought up to
                // date later through updateUIAfterLoaded in UpdateUIAfterLoaded.
                Bundle b = new Bundle();
                if(episode != null) {
                    b.putString("transcript", episode.getTranscript());
                    b.putString("vocabulary", episode.getVocabulary());
                    b.putBoolean("isdownload",isDownload);
                }
                ((Fragment) detail_transcript_fragment).setArguments(b);
                fList.add((Fragment) detail_transcript_fragment);
            }
        }
        return fList;
    }

    @Override
    public void onPause(){
        super.onPause();
        // The shared player is stopped only when the activity is finishing. An ordinary pause,
        // such as switching apps, leaves the audio playing.
        if (AppController.getInstance().getMediaPlayer() != null) {
            if(isFinishing()){
                try {
                    AppController.getInstance().getMediaPlayer().stop();
                    AppController.getInstance().resetMediaPlayer();
                }catch (Exception e){

                }
            }
        }

        // Forwards pause to the rewarded video ad only for the non-StartApp ad type, the only case
        // where generateAds creates mRewardedVideoAd. The same guard appears in onResume and
        // onDestroy.
        if (!Utils.getIsHideAds()) {
            if(RemoteConfig.getInstance() != null && !RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                try {
                    if (mRewardedVideoAd != null) {
                        mRewardedVideoAd.pause(this);
                    }
                }catch (Exception e){
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds and then stops MediaPlayerService, so the player notification service ends with
        // the activity. Errors, for example from an unbind that already happened, are ignored.
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
                mediaPlayerService.stopSelf();
            }
            catch (Exception e){

            }
        }

        if (!Utils.getIsHideAds()) {
            if (RemoteConfig.getInstance() != null && !RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                try {
                    if (mRewardedVideoAd != null) {
                        mRewardedVideoAd.destroy(this);
                    }
                }catch (Exception e){
                }
            }
        }
    }
    @Override
    protected void onResume() {
        // Resumes the rewarded video ad before super.onResume(), under the same ad-type guard as
        // onPause.
        if (!Utils.getIsHideAds()) {
            if(RemoteConfig.getInstance() != null && !RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                try {
                    if (mRewardedVideoAd != null) {
                        mRewardedVideoAd.resume(this);
                    }
                }catch (Exception e){
                }
            }
        }
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the bound flag is saved. On recreation it decides between broadcasting to the
        // service and starting a new one.
        savedInstanceState.putBoolean("ServiceState", serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("ServiceState");
    }

    /**
     * Casts the binder to MediaPlayerService.LocalBinder, which works only for a service running
     * in the same process. The service reference is kept so onDestroy can stop it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };


    /**
     * Pending fragment transactions are run first so the pager fragments are attached before they
     * are updated. Both pages are then told to refresh from the newly loaded episode.
     */
    private void UpdateUIAfterLoaded(){
        try {
            getSupportFragmentManager().executePendingTransactions();
        }
        catch (Exception e){

        }
        if(pAdapter.getItem(1) != null ) {
            detail_vocab_grammar_fragment.updateUIAfterLoaded();
        }
        if(detail_transcript_fragment != null){
            detail_transcript_fragment.updateUIAfterLoaded();
        }
    }
    @Override
    public void onLoadEpisodeComplete(Episode episode,Boolean playwhenready,Boolean isShowAd) {
        if(episode != null) {
            this.currentEpisode = episode;
            this.episode = episode;
            try {
                Episode newEpisode = AppController.getInstance().getDBHelper().getEpisode(episodeId);
                if(newEpisode != null){
                    newEpisode.setTranscript(episode.getTranscript());
                    newEpisode.setVocabulary(episode.getVocabulary());
                    newEpisode.setCategory(episode.getCategory());
                    newEpisode.setYear(episode.getYear());
                    newEpisode.setThumbImage(episode.getThumbImage());
                    newEpisode.setSummary(episode.getSummary());
                    if(episode.getPublishedDate() != null && !episode.getPublishedDate().isEmpty()){
                        newEpisode.setPublishedDate(episode.getPublishedDate());
                    }
                    if(episode.getSecondFileUrl() != null && !episode.getSecondFileUrl().isEmpty()){
                        newEpisode.setSecondFileUrl(episode.getSecondFileUrl());
                    }
                    AppController.getInstance().getDBHelper().updateEpisode(newEpisode,newEpisode.getFavourite(),newEpisode.getDownLoad());
                }
            }catch (Exception e){
            }

            // A local variable that shadows the episodeName field. The header shows the name from
            // the fetched episode, while the field keeps the name passed to LoadEpisode.
            String episodeName = episode.getEpisodeName();

            txtEpisodeName.setText(episodeName);

            setVocabularyButton();
            arrayVocabularies = episode.getVocabularies();
            arrayListQuestion = episode.getQuestions();
            // Rebuilds the options menu so the Questions and Speaking items match the new
            // episode's questions and transcript.
            supportInvalidateOptionsMenu();

            UpdateUIAfterLoaded();

            // With the StartApp ad type, a StartApp interstitial is shown unless ads are hidden.
            // Otherwise the interstitial from AdManager is shown only if it has finished loading.
            // Either way, ads appear only when the caller asked for one.
            if (RemoteConfig.getInstance().getAdsType() != null && RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                if(isShowAd){

                    try{
                        if (!Utils.getIsHideAds()) {
                            StartAppAd.showAd(this);
                        }
                    }catch (Exception e){

                    }
                }
            } else {
                if(isShowAd) {
                    if (AdManager.getInterstitialAd() != null && AdManager.getInterstitialAd().isLoaded()) {
                        AdManager.getInterstitialAd().show();
                    }
                }
            }

            // playwhenready is true for loads started by the forward and rewind buttons and by
            // auto-advance. It is false for the first load in onCreate and for the reload after a
            // delete.
            if(playwhenready) //user click on media player nav and wana play it
            {
                OnPlay();
            }
            else
            {
                btnPlay.setImageResource(R.drawable.play);
            }
        }
    }

    @Override
    public void onDownloadEpisodeComplete(Boolean result) {

        if(result) {
            btnDownload.setVisibility(View.GONE);
            btnDelete.setVisibility(View.VISIBLE);
            // Sync source 1 looks for the file on external storage, but only when that storage is
            // writable and the storage permission is granted; otherwise it looks in internal
            // storage. The URL changes only if the file exists, so a missing file leaves the
            // remote URL in place.
            if(Utils.getUserSettings().getSyncSource() == 1) {
                if (FileUtils.isExternalStorageWritable() && FileUtils.isStoragePermissionGranted(context)) {
                    // Downloaded file on the SD card
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dir = new File(sdCard.getAbsolutePath() + "/BBCLISTENING");
                    String path = dir.getAbsolutePath() + "/" + episodeId + ".mp3";
                    if (new File(path).exists()) {
                        episode.setFileUrl(path);
                    }

                } else {
                    // Downloaded file in the app's internal storage
                    File file = AppController.getInstance().getContext().getFilesDir();
                    File dir = new File(file, "BBCLISTENING");
                    String path = dir.getAbsolutePath() + "/" + episodeId + ".mp3";
                    if (new File(path).exists()) {
                        episode.setFileUrl(path);
                    }
                }
            }else{
                // Downloaded file in the app's internal storage
                File file = AppController.getInstance().getContext().getFilesDir();
                File dir = new File(file, "BBCLISTENING");
                String path = dir.getAbsolutePath() + "/" + episodeId + ".mp3";
                if (new File(path).exists()) {
                    episode.setFileUrl(path);
                }
            }

            // An existing row keeps its favourite flag and is marked downloaded. With no row, a
            // new one is inserted as not favourite and downloaded, with every field copied from
            // episode.
            Episode newEpisode = AppController.getInstance().getDBHelper().getEpisode(episodeId);
            if(newEpisode != null){
                newEpisode.setTranscript(episode.getTranscript());
                newEpisode.setVocabulary(episode.getVocabulary());
                if(episode.getPublishedDate() != null && !episode.getPublishedDate().isEmpty()){
                    newEpisode.setPublishedDate(episode.getPublishedDate());
                }
                if(episode.getFileUrl() != null && !episode.getFileUrl().isEmpty()){
                    newEpisode.setFileUrl(episode.getFileUrl());
                }

                if(episode.getSecondFileUrl() != null && !episode.getSecondFileUrl().isEmpty()){
                    newEpisode.setSecondFileUrl(episode.getSecondFileUrl());
                }
                AppController.getInstance().getDBHelper().updateEpisode(newEpisode,newEpisode.getFavourite(),true);
            }
            else{
                newEpisode = new Episode();
                newEpisode.setId(episodeId);
                newEpisode.setEpisodeName(episodeName);
                newEpisode.setCategory(episode.getCategory());
                newEpisode.setTranscript(episode.getTranscript());
                newEpisode.setVocabulary(episode.getVocabulary());
                newEpisode.setYear(episode.getYear());
                newEpisode.setPublishedDate(episode.getPublishedDate());
                newEpisode.setThumbImage(episode.getThumbImage());
                newEpisode.setSummary(episode.getSummary());
                newEpisode.setFileUrl(episode.getFileUrl());
                newEpisode.setSecondFileUrl(episode.getSecondFileUrl());
                AppController.getInstance().getDBHelper().insertEpisode(newEpisode,false,true);
            }
            Toast.makeText(this, "File downloaded", Toast.LENGTH_SHORT).show();
            try{
                // mark the episode in the current list as downloaded
                int postion = getEpisodePosition(episodeId);
                // Marks the list entry downloaded so the forward and rewind buttons run
                // UpdateUIAfterLoaded for it. If the id is not in the list, postion is -1 and get
                // throws, which the catch ignores.
                Episode newestEpisode = this.mainEpisodesArray.get(postion);
                newestEpisode.setDownLoad(true);
            }
            catch (Exception e){

            }

        }
        else
            Toast.makeText(this, "Download error: " + result, Toast.LENGTH_LONG).show();
    }

    /**
     * A "Questions" item opens the quiz over the pager when the loaded episode has questions, a
     * "Speaking" item the speaking practice when it has a transcript.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (arrayListQuestion != null && !arrayListQuestion.isEmpty()) {
            menu.add(Menu.NONE, R.id.action_questions, Menu.NONE, "Questions");
        }
        if (currentEpisode != null && currentEpisode.getTranscript() != null && !currentEpisode.getTranscript().isEmpty()) {
            menu.add(Menu.NONE, R.id.action_speaking, Menu.NONE, "Speaking");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than Questions and Speaking, including the toolbar's Up item, go to the
        // default handling.
        if (item.getItemId() != R.id.action_questions && item.getItemId() != R.id.action_speaking) {
            return super.onOptionsItemSelected(item);
        }
        // Hides the pager and shows the overlay container. The fragment is added on the back stack
        // so onBackPressed can pop it and restore the pager.
        vPager.setVisibility(View.GONE);
        findViewById(R.id.quiz_container).setVisibility(View.VISIBLE);
        // Questions creates a new _ListQuestionFragment on each selection. Speaking reuses the
        // single speaking fragment made by the factory in onCreate.
        getSupportFragmentManager().beginTransaction().add(R.id.quiz_container, item.getItemId() == R.id.action_questions
                ? new _ListQuestionFragment() : (Fragment) detail_speaking_transcript_fragment).addToBackStack(null).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the quiz or the speaking practice open, Back closes it and shows the pages again.
        if (findViewById(R.id.quiz_container).getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().popBackStack();
            findViewById(R.id.quiz_container).setVisibility(View.GONE);
            vPager.setVisibility(View.VISIBLE);
            return;
        }
        // With no overlay open, the default Back handling runs and the shared player is reset and
        // released. finish() then runs even if any of that throws.
        try {
            super.onBackPressed();
            if(AppController.getInstance().getMediaPlayer()!=null) {
                AppController.getInstance().resetMediaPlayer();
                AppController.getInstance().releaseMediaPlayer();
            }
        }
        catch (Exception e){

        }
        finish();
    }

    /*
    * Events
    * */
    private View.OnClickListener btnDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the local file by its "<id>.mp3" name and the stored row. It then refetches
            // the episode through EpisodeRequest without autoplay or ad, so the screen shows the
            // remote copy again.
            FileUtils.deleteFile(episodeId+".mp3");
            btnDelete.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            AppController.getInstance().getDBHelper().deleteEpisode(episodeId);

            // reload the episode
            new EpisodeRequest(episodeDetailfragmentActivity,false,false).execute(episodeId);
            Toast.makeText(context, "Deleted episode", Toast.LENGTH_SHORT).show();
        }
    };

    private View.OnClickListener btnPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Decides by the player state. From Pause it resumes in place; from any other
            // non-playing state, or on any exception, OnPlay reloads the episode from its URL.
            // While playing, it pauses and shows the play icon.
            if(AppController.getInstance().getMediaPlayer().getMediaState() != CustomMediaPlayer.MediaState.Play ) {
                try {
                    if ( AppController.getInstance().getMediaPlayer().getMediaState() == CustomMediaPlayer.MediaState.Pause) {
                        AppController.getInstance().getMediaPlayer().start();
                        btnPlay.setImageResource(R.drawable.pause);
                    } else {
                        OnPlay();
                    }
                }catch (Exception e){

                    OnPlay();

                }
            }else{
                btnPlay.setImageResource(R.drawable.play);
                if (AppController.getInstance().getMediaPlayer() != null && AppController.getInstance().getMediaPlayer().isPlaying()) {
                    AppController.getInstance().getMediaPlayer().pause();
                }
            }


            //send messages broadcast
            Intent broadcastIntent = new Intent(Broadcast_PLAY_PAUSE_AUDIO);
            // The PlayPause broadcast goes out after every tap, whichever branch ran, so the
            // service can follow the new state.
            sendBroadcast(broadcastIntent);
        }
    };

    private View.OnClickListener btnForwardOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int postion = getEpisodePosition(episodeId);
            // Acts only when the current episode is found and is not the last in the list. For
            // example, with 5 episodes, index 2 moves to index 3, while index 4 or -1 does
            // nothing.
            if(mainEpisodesArray != null && postion >= 0 && postion < mainEpisodesArray.size() -1) {
                //do media stuff
                stopSeekbarUpdate();
                Episode nextEpisode = mainEpisodesArray.get(postion + 1);
                // LoadEpisode, called next, dismisses this dialog and shows its own. OnPlay
                // dismisses that one once playback is started.
                pdLoad = new ProgressDialog(context);
                pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdLoad.setMessage("Loading episode.........");
                pdLoad.setCanceledOnTouchOutside(false);
                pdLoad.setIndeterminate(true);
                pdLoad.show();
                // LoadEpisode has already switched episodeId, so the bundle below carries the new
                // episode's id, with the name and category of the list item, as an episode that is
                // not stored has no row yet.
                LoadEpisode(nextEpisode.getId(),nextEpisode.getEpisodeName(),nextEpisode.getCategory(),true,false);

                // A downloaded episode can be served by getDownloadedFileUrl, which does not call
                // UpdateUIAfterLoaded, so the pages are refreshed here. A fetched episode gets
                // this refresh in onLoadEpisodeComplete.
                if(nextEpisode.getDownLoad()){
                    UpdateUIAfterLoaded();
                }

                Bundle b = new Bundle();
                b.putString("id", episodeId);
                b.putString("category", nextEpisode.getCategory());
                b.putString("episodename", nextEpisode.getEpisodeName());
                b.putSerializable("episodes",mainEpisodesArray);
                // Starts and binds MediaPlayerService the first time. Once bound, the new episode
                // is broadcast instead, with a Messenger for the play and pause icon messages.
                if (!serviceBound) {
                    Intent playerIntent = new Intent(context, MediaPlayerService.class);
                    playerIntent.putExtras(b);
                    Messenger messenger = new Messenger(EpisodeDetailActivity.messageHandler);
                    playerIntent.putExtra("MESSENGER", messenger);
                    startService(playerIntent);
                    bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    //send broadcast intent
                    Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                    Messenger messenger = new Messenger(messageHandler);
                    broadcastIntent.putExtra("MESSENGER", messenger);
                    broadcastIntent.putExtras(b);
                    sendBroadcast(broadcastIntent);
                }
            }
        }
    };

    private View.OnClickListener btnRewindOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            int postion = getEpisodePosition(episodeId);
            // Acts only when the current episode is at index 1 or later, so the first item and an
            // id not found (-1) do nothing. For a found index the upper bound always holds.
            if(mainEpisodesArray != null && postion >= 1 && postion <= mainEpisodesArray.size()) {
                stopSeekbarUpdate();
                Episode previousEpisode = mainEpisodesArray.get(postion - 1);

                pdLoad = new ProgressDialog(context);
                pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdLoad.setMessage("Loading episode.........");
                pdLoad.setCanceledOnTouchOutside(false);
                pdLoad.setIndeterminate(true);
                pdLoad.show();
                LoadEpisode(previousEpisode.getId(),previousEpisode.getEpisodeName(),previousEpisode.getCategory(),true,false);
                if(previousEpisode.getDownLoad()){
                    UpdateUIAfterLoaded();
                }

                Bundle b = new Bundle();
                b.putString("id", episodeId);
                b.putString("category", previousEpisode.getCategory());
                b.putString("episodename", previousEpisode.getEpisodeName());
                b.putSerializable("episodes",mainEpisodesArray);
                if (!serviceBound) {
                    Intent playerIntent = new Intent(context, MediaPlayerService.class);
                    playerIntent.putExtras(b);
                    Messenger messenger = new Messenger(EpisodeDetailActivity.messageHandler);
                    playerIntent.putExtra("MESSENGER", messenger);
                    startService(playerIntent);
                    bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    //send broadcast intent
                    Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
                    Messenger messenger = new Messenger(messageHandler);
                    broadcastIntent.putExtra("MESSENGER", messenger);
                    broadcastIntent.putExtras(b);
                    sendBroadcast(broadcastIntent);
                }

            }
        }
    };

    private View.OnClickListener btnRepeatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
            // Each tap advances one step through None, RepeatOne, RepeatAll and back to None. The
            // early returns keep a single tap from moving through more than one state.
            if(AppController.getInstance().getRepreatType() == Enumaration.RepreatType.None){
                AppController.getInstance().setRepreatType(Enumaration.RepreatType.RepeatOne);
                btnRepeat.setImageResource(R.drawable.repeatone);
                return;
            }
            if(AppController.getInstance().getRepreatType() == Enumaration.RepreatType.RepeatOne){
                AppController.getInstance().setRepreatType(Enumaration.RepreatType.RepeatAll);
                btnRepeat.setImageResource(R.drawable.repeatall);
                return;
            }

            if(AppController.getInstance().getRepreatType() == Enumaration.RepreatType.RepeatAll){
                AppController.getInstance().setRepreatType(Enumaration.RepreatType.None);
                btnRepeat.setImageResource(R.drawable.unrepeat);
                return ;
            }
        }
    };

    private View.OnClickListener btnShuffleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton btnshuffle = (ImageButton) findViewById(R.id.btnshuffle);
            // Only flips the flag and icon. The list itself is reordered in updateSeekBarTime when
            // a track ends.
            if(AppController.getInstance().isShuffle()){
                AppController.getInstance().setShuffle(false);
                btnshuffle.setImageResource(R.drawable.unshuffle);
            }else{
                AppController.getInstance().setShuffle(true);
                btnshuffle.setImageResource(R.drawable.shuffle);
            }
        }
    };


    /**
     * Toggles the stored favourite flag. When the episode has no stored row yet, one is inserted
     * as favourite and not downloaded, copying the fields of the episode currently loaded. While
     * the episode is still loading it holds the id and name, and the completed load fills it in.
     */
    private View.OnClickListener btnFavouriteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Episode ep = AppController.getInstance().getDBHelper().getEpisode(episodeId);

            // For a stored row the new state is the stored flag inverted. Without a row, the first
            // tap always makes the episode a favourite.
            Boolean isFavourite = false;
            if(ep != null){
                isFavourite = !ep.getFavourite();
                AppController.getInstance().getDBHelper().setIsFavouriteEpisode(ep.getId(),isFavourite);
            }else{
                Episode episode = new Episode();
                episode.setId(episodeId);
                isFavourite = true;
                episode.setEpisodeName(episodeName);

                if(EpisodeDetailActivity.this.episode != null) {
                    episode.setTranscript(EpisodeDetailActivity.this.episode.getTranscript());
                    episode.setVocabulary(EpisodeDetailActivity.this.episode.getVocabulary());
                    episode.setCategory(EpisodeDetailActivity.this.episode.getCategory());
                    episode.setYear(EpisodeDetailActivity.this.episode.getYear());
                    episode.setPublishedDate(EpisodeDetailActivity.this.episode.getPublishedDate());
                    episode.setThumbImage(EpisodeDetailActivity.this.episode.getThumbImage());
                    episode.setSummary(EpisodeDetailActivity.this.episode.getSummary());
                    episode.setSecondFileUrl(EpisodeDetailActivity.this.episode.getSecondFileUrl());
                }

                AppController.getInstance().getDBHelper().insertEpisode(episode,isFavourite,false);
            }
            if(isFavourite) {
                btnFavourite.setImageResource(R.drawable.favorited);
            }
            else{
                btnFavourite.setImageResource(R.drawable.btnfavourite);
            }

        }
    };

    private View.OnClickListener btnDownloadOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With ads hidden the download starts at once. Otherwise a rewarded video is shown
                // first when one is ready, and the ad's completion or reward callback calls
                // onDownLoad.
                if(Utils.getIsHideAds()) {
                    onDownLoad();
                    return;
                }
                // StartApp path: a ready rewarded video is shown and onVideoCompleted starts the
                // download; otherwise the download starts directly. An exception here, for example
                // from the ad configuration, also downloads directly.
                if (RemoteConfig.getInstance() != null && RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                    if (startAppAdReward != null && startAppAdReward.isReady()) {
                        startAppAdReward.showAd(); // show the ad
                    } else {
                        onDownLoad();
                    }
                    return;
                }
            }catch (Exception e){
                onDownLoad();
                return;
            }
            try {
                // Google rewarded video path: when loaded it is shown and onRewarded in
                // generateAds starts the download. With no ad object, or one not yet loaded, the
                // download starts directly.
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    onDownLoad();
                }
            } catch (Exception e) {
            }
        }
    };

    private View.OnClickListener btnVocabularyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a full-screen dialog listing the current episode's vocabulary. Touching
            // outside does not close it; only the Close button does.
            dialog = new Dialog(EpisodeDetailActivity.this.context,android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.vocabulary);
            Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
            ListView list_vocabulary = (ListView) dialog.findViewById(R.id.list_vocabulary);
            String vocabulary = EpisodeDetailActivity.this.episode.getVocabulary();
            // Splits the vocabulary text into lines on either \n or \r\n, then splits each line on
            // ':'. Lines with fewer than two parts are dropped, and only the first two parts are
            // used. For example, "bargain : a cheap deal" gives word "bargain" and meaning "a
            // cheap deal".
            ArrayList<String> Items = new ArrayList<String>(Arrays.asList(vocabulary.split("\\r?\\n")));
            ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();
            for(int i =0 ; i< Items.size() ; i++){
                if(Items.get(i) != ""){
                    String[] toks = Items.get(i).split("\\:");
                    Vocabulary vocab = new Vocabulary();
                    if(toks.length >= 2) {
                        vocab.setVocab(toks[0].trim());
                        vocab.setMean(toks[1].trim());
                        // A word is shown as loved when a saved vocabulary entry with the same
                        // word exists for this episode id.
                        Vocabulary love = dbHelper.getVocabularyByName(toks[0].trim(),EpisodeDetailActivity.this.episode.getId());
                        if(love != null){
                            vocab.setIslove(true);
                        }
                        values.add(vocab);
                    }
                }
            }

            try {
                VocabularyArrayAdapter adapter =
                        new VocabularyArrayAdapter((EpisodeDetailActivity) context, values);
                if (list_vocabulary != null && adapter != null) {
                    list_vocabulary.setAdapter(adapter);
                }
            }catch (Exception e){
            }

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };
    /**
     * Builds one row per vocabulary entry showing the word, its meaning and a love button. The
     * button saves the entry to the database or removes it.
     */
    public class VocabularyArrayAdapter extends ArrayAdapter<Vocabulary> {
        private final Activity context;
        private final ArrayList<Vocabulary> vocabularies;

        public VocabularyArrayAdapter(Activity context,
                               ArrayList<Vocabulary> vocabularies) {
            super(context, R.layout.row_vocabulary, vocabularies);
            this.context = context;
            this.vocabularies = vocabularies;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Vocabulary vocab = vocabularies.get(position);
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView= inflater.inflate(R.layout.row_vocabulary, parent, false);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.vocab);
            txtTitle.setText(vocab.getVocab());
            TextView txtSubTitle = (TextView) rowView.findViewById(R.id.mean);
            txtSubTitle.setText(vocab.getMean());
            ImageButton btnlove = (ImageButton) rowView.findViewById(R.id.love);
            if(vocab.getIslove()){
                btnlove.setImageResource(R.drawable.loved);
            }
            btnlove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton btnlove = (ImageButton) v;
                    // Looks up the saved entry when tapped, rather than trusting
                    // vocab.getIslove(), so repeated taps toggle correctly. A new entry stores the
                    // word, meaning, and the current episode's id, name and category.
                    Vocabulary love = AppController.getInstance().getDBHelper().getVocabularyByName(vocab.getVocab(),EpisodeDetailActivity.this.episode.getId());
                    if(love != null){
                        dbHelper.deleteVocabularyById(love.getId());
                        btnlove.setImageResource(R.drawable.love);
                    }
                    else{
                        AppController.getInstance().getDBHelper().insertVocabulary(vocab.getVocab(),vocab.getMean(),
                                EpisodeDetailActivity.this.episode.getId(),EpisodeDetailActivity.this.episode.getEpisodeName(),
                                EpisodeDetailActivity.this.episode.getCategory());
                        btnlove.setImageResource(R.drawable.loved);
                    }
                }
            });

            return rowView;
        }
    }

    private View.OnClickListener btnGrammarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog = new Dialog(EpisodeDetailActivity.this.context,android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.grammar);
            Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
            TextView txtgrammar = (TextView)dialog.findViewById(R.id.txtgrammar);
            String rep = "";
            // Grammar text containing "<br />", in any letter case, is treated as HTML as it is.
            // Otherwise the text is split on \r\n and each line is followed by "<br />" so
            // Html.fromHtml keeps the line breaks. For example, "A\r\nB" becomes "A<br />B<br />".
            if(!EpisodeDetailActivity.this.episode.getGrammar().toUpperCase().contains("<BR />")){
                ArrayList<String> Items = new ArrayList<String>(Arrays.asList(EpisodeDetailActivity.this.episode.getGrammar().split("\r\n")));
                for(String item : Items){
                    rep += item+"<br />";
                }
                txtgrammar.setText(Html.fromHtml(rep));
            }
            else{
                txtgrammar.setText(Html.fromHtml(EpisodeDetailActivity.this.episode.getGrammar()));
            }
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * Shows a cancellable progress dialog and runs a DownloadTask for the current episodeId,
     * passing the main and second URLs of episode in that order. Cancelling the dialog cancels the
     * task with interruption allowed.
     */
    public void onDownLoad() {

        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("Downloading...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        if(context != null && episodeDetailfragmentActivity != null) {
            final DownloadTask downloadTask = new DownloadTask(context, episodeDetailfragmentActivity, episodeId,
                    mProgressDialog);
            String[] params = {episode.getFileUrl(), episode.getSecondFileUrl()};
            downloadTask.execute(params);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
        }
    }

    private void OnPlay() {

        // Closes the loading dialog left by LoadEpisode or the track buttons, since playback is
        // now starting.
        if(pdLoad != null && pdLoad.isShowing()){
            pdLoad.dismiss();
        }
        // A fresh player is made when none exists or the current one is not playing. The play
        // button is then disabled and the spinner shown until onPrepared re-enables it.
        if (AppController.getInstance().getMediaPlayer() == null || !AppController.getInstance().getMediaPlayer().isPlaying()) {
            AppController.getInstance().renewMediaPlayer();
        }
        try {

            btnPlay.setImageResource(R.drawable.play);
            playProgress.setVisibility(ProgressBar.VISIBLE);
            btnPlay.setEnabled(false);
            // The reset returns the player to the idle state, the only state in which MediaPlayer
            // accepts setDataSource.
            AppController.getInstance().resetMediaPlayer();
            OnPlay(episode.getFileUrl());

            // fall back to the second url if playback has not started after 10 seconds
            try {
                // Checks once, after 10 seconds: if the player is still not playing and was not
                // paused by the user, it is reset and the second URL is tried. onTick does nothing.
                new CountDownTimer(10000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        try {
                            if (AppController.getInstance().getMediaPlayer() != null && AppController.getInstance().getMediaPlayer().isPlaying() == false
                                    && AppController.getInstance().getMediaPlayer().getMediaState() != CustomMediaPlayer.MediaState.Pause) {
                                AppController.getInstance().resetMediaPlayer();
                                OnPlay(episode.getSecondFileUrl());
                            }
                        } catch (Exception e) {

                        }

                    }
                }.start();
            }
            catch(Exception e){
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        //manage mediaplayer notification
        Bundle b = new Bundle();
        // Sends the service the same extras keys that onCreate reads, so the service can rebuild
        // this screen for the playing episode.
        b.putString("id", episodeId);
        b.putString("category", episode.getCategory());
        b.putString("episodename", episode.getEpisodeName());
        b.putSerializable("episodes",mainEpisodesArray);
        if (!serviceBound) {
            Intent playerIntent = new Intent(context, MediaPlayerService.class);
            playerIntent.putExtras(b);
            Messenger messenger = new Messenger(EpisodeDetailActivity.messageHandler);
            playerIntent.putExtra("MESSENGER", messenger);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            //send broadcast intent
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            Messenger messenger = new Messenger(messageHandler);
            broadcastIntent.putExtra("MESSENGER", messenger);
            broadcastIntent.putExtras(b);
            sendBroadcast(broadcastIntent);
        }
    }

    private void OnPlay(String fileUrl) {

        try {

            // Prepares asynchronously so the network or disk read does not block the main thread.
            // Playback starts in onPrepared.
            AppController.getInstance().getMediaPlayer().setDataSource(fileUrl);
            AppController.getInstance().getMediaPlayer().prepareAsync();
            AppController.getInstance().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If the activity is gone or finishing when preparation completes, the player
                    // is reset and released instead of started. This keeps audio from playing for
                    // a closed screen.
                    if (EpisodeDetailActivity.this.context == null || (EpisodeDetailActivity.this.context != null && (((EpisodeDetailActivity) EpisodeDetailActivity.this.context).isFinishing() == true))) {
                        try {
                            if (AppController.getInstance().getMediaPlayer() != null) {
                                AppController.getInstance().resetMediaPlayer();
                                AppController.getInstance().releaseMediaPlayer();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        AppController.getInstance().getMediaPlayer().start();
                        playProgress.setVisibility(ProgressBar.INVISIBLE);
                        btnPlay.setEnabled(true);
                        btnPlay.setImageResource(R.drawable.pause);
                        // Once playing, the seek bar range is set to the duration in milliseconds,
                        // the current position is shown, and polling starts after 100 ms.
                        finalTime = AppController.getInstance().getMediaPlayer().getDuration();
                        seekbar.setMax((int) finalTime);
                        timeElapsed = AppController.getInstance().getMediaPlayer().getCurrentPosition();
                        seekbar.setProgress((int) timeElapsed);
                        durationHandler.postDelayed(updateSeekBarTime, 100);
                    }
                }
            });
            AppController.getInstance().getMediaPlayer().setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    /*
                     *That percent is the percentage position i.e samples buffered expressed as a percentage
                     */
                    bufferingPercent = (int) (mp.getDuration() * (percent/100.0));
                    // The buffered percentage is turned into milliseconds to match the seek bar
                    // range. For example, a 300000 ms track that is 40 percent buffered gives
                    // 120000.
                    seekbar.setSecondaryProgress(bufferingPercent);
                }
            });


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the first entry with a matching id, returning -1 when there is no match or
     * no list. Callers look the index up again each time because shuffling moves entries around.
     */
    private int getEpisodePosition(String episodeId){
        if(mainEpisodesArray != null){
            for(int i = 0; i< mainEpisodesArray.size(); i++){
                if(mainEpisodesArray.get(i).getId().equals(episodeId)){
                    return i;
                }
            }
        }
        return -1;
    }

    public void LoadEpisode(String episodeID,String episodeName,String category,Boolean playWhenReady,Boolean showAd){

        // Polling stops and the old player is released before the switch, so the previous track
        // neither keeps playing nor keeps moving the seek bar.
        stopSeekbarUpdate();
        if (AppController.getInstance().getMediaPlayer() != null) {
            AppController.getInstance().resetMediaPlayer();
            AppController.getInstance().releaseMediaPlayer();
        }
        this.episodeId = episodeID;
        this.EpisodeId = episodeID;
        this.episodeName = episodeName;
        // Replaces any loading dialog already on screen, including the one the track buttons show
        // just before calling this.
        if(pdLoad != null && pdLoad.isShowing()){
            pdLoad.dismiss();
        }
        pdLoad = new ProgressDialog(context);
        pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdLoad.setMessage("Loading episode.........");
        pdLoad.setCanceledOnTouchOutside(false);
        pdLoad.setIndeterminate(true);
        pdLoad.show();

        // The toolbar title comes from the category code. A null category keeps the previous
        // title.
        if (getSupportActionBar()  != null) {
            if(category != null) {
                String subtitle = getCategoryName(category);
                getSupportActionBar().setTitle(subtitle);
            }
        }

        this.txtEpisodeName.setText(episodeName);

        // A stored row marked as downloaded whose file exists plays locally. Any other row, or no
        // row at all, fetches the episode through EpisodeRequest. The result then arrives in
        // onLoadEpisodeComplete.
        episode = AppController.getInstance().getDBHelper().getEpisode(episodeID);
        // The favourite icon follows the stored flag. An episode with no stored row keeps whatever
        // icon the previous episode left.
        if(episode != null){
            if(episode.getFavourite()){
                btnFavourite.setImageResource(R.drawable.favorited);
            }
            else{
                btnFavourite.setImageResource(R.drawable.btnfavourite);
            }
            if(episode.getDownLoad() && checkEpisodeDownloaded()) {
                btnDownload.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                getDownloadedFileUrl(playWhenReady,showAd);
            }else{
                btnDelete.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);
                new EpisodeRequest(episodeDetailfragmentActivity,playWhenReady,showAd).execute(episodeID);
            }
        }else{
            btnDelete.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            new EpisodeRequest(episodeDetailfragmentActivity,playWhenReady,showAd).execute(episodeID);
        }
        // Without an intent list, a list holding only the stored row is built, or an empty one if
        // there is no row, so the track buttons and auto-advance have a list to search.
        if(mainEpisodesArray == null){
            mainEpisodesArray = new ArrayList<Episode>();
            if(episode != null){
                mainEpisodesArray.add(episode);
            }
        }

    }
    /**
     * Maps category codes to title strings. An unrecognised code gives an empty title.
     */
    private String getCategoryName(String category) {
        String result = "";
        if (category.equals("6M")) {
            result = getString(R.string.title_6m);
        } else if (category.equals("TEWS")) {
            result = getString(R.string.title_tews);
        } else if (category.equals("LGH")) {
            result = getString(R.string.title_lgh);
        } else if (category.equals("6MVB")) {
            result = getString(R.string.title_6mvb);
        } else if (category.equals("6MVI")) {
            result = getString(R.string.title_6mvb);
        } else if (category.equals("6MGB")) {
            result = getString(R.string.title_6mgb);
        } else if (category.equals("6MGI")) {
            result = getString(R.string.title_6mgb);
        }
        else if (category.equals("LOCAL")) {
            result = getString(R.string.title_downloaded);
        }
        else if (category.equals("FAVOURITE")) {
            result = getString(R.string.title_favourite);
        }
        return result;
    }

    /**
     * Checks for "<episodeId>.mp3" in the download folder on external storage, then in internal
     * storage. The external folder is created if missing as a side effect. Any exception, such as
     * missing storage, counts as not downloaded.
     */
    private Boolean checkEpisodeDownloaded() {
        try {
            //Sdcard
            File dir = new File(Environment.getExternalStorageDirectory(), "BBCLISTENING");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File f = new File(dir, episodeId + ".mp3");
            if (f.exists()) {
                return true;
            }

            //localStorage
            File filesDir = AppController.getInstance().getContext().getFilesDir();
            File dirNew = new File(filesDir, "BBCLISTENING");
            File fNew = new File(dirNew.getAbsolutePath() + "/" + episodeId + ".mp3");
            if (fNew.exists()) {
                return true;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void getDownloadedFileUrl(Boolean playWhenReady,Boolean showAd) {
        File dir = null;
        // With writable external storage, the external file is used if present; otherwise the
        // internal path is used without checking that it exists. Without writable external
        // storage, the stored URL is kept.
        if (FileUtils.isExternalStorageWritable()){
            // Look for the file on the SD card
            File sdCard = Environment.getExternalStorageDirectory();
            dir = new File(sdCard, "BBCLISTENING");
            File f= new File(dir.getAbsolutePath() + "/" + episodeId + ".mp3");
            if (f.exists()) {
                episode.setFileUrl(f.getAbsolutePath());
            }else{

                //LocalStorage
                File file = AppController.getInstance().getContext().getFilesDir();
                dir = new File(file, "BBCLISTENING");
                File fNew = new File(dir.getAbsolutePath() + "/" + episodeId + ".mp3");
                episode.setFileUrl(fNew.getAbsolutePath());

            }
        }
        else{
            // App's internal storage
            File file = AppController.getInstance().getContext().getFilesDir();
            dir = new File(file, "BBCLISTENING");
        }
        // Makes sure the chosen folder exists. An empty stored URL then falls back to
        // "<episodeId>.mp3" inside it.
        if (!dir.exists())
            dir.mkdirs();
        if(episode.getFileUrl().equals("")) {
            // default to the file in the download folder
            episode.setFileUrl(dir.getAbsolutePath() + "/" + episodeId + ".mp3");
        }
        // Completes a local load in place of onLoadEpisodeComplete: it marks the episode as local,
        // publishes it as currentEpisode, rebuilds the menu, may show an ad and starts playback
        // when asked.
        isDownload = true;
        setVocabularyButton();

        currentEpisode = episode;
        supportInvalidateOptionsMenu();
        if ( RemoteConfig.getInstance().getAdsType() != null && RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
            if(showAd && !Utils.getIsHideAds()){
                StartAppAd.showAd(this);
            }
        } else {
            if(showAd) {
                if (AdManager.getInterstitialAd() != null && AdManager.getInterstitialAd().isLoaded()) {
                    AdManager.getInterstitialAd().show();
                }
            }
        }
        if(playWhenReady) {
            OnPlay();
        }
        else {
            btnPlay.setImageResource(R.drawable.play);
        }
    }

    private void setVocabularyButton() {
        ArrayList<Vocabulary> values = new ArrayList<Vocabulary>();
        if(this.episode != null && this.episode.getVocabulary() != null) {
            ArrayList<String> Items = new ArrayList<String>(Arrays.asList(this.episode.getVocabulary().split("\\r?\\n")));
            for (int i = 0; i < Items.size(); i++) {
                if(Items.get(i) != ""){
                    String[] toks = Items.get(i).split("\\:");
                    if (toks.length >= 2) {
                        Vocabulary vocabulary = new Vocabulary();
                        vocabulary.setVocab(toks[0].trim());
                        vocabulary.setMean(toks[1].trim());
                        values.add(vocabulary);
                    }
                }
            }
        }

    }

    /**
     * StartApp ad type gets a StartApp banner. Any other type gets a Google smart banner plus a
     * rewarded video ad, which is reloaded after each close. If anything throws, only a Google
     * banner is added, leaving mRewardedVideoAd unset so downloads skip the ad.
     */
    private void generateAds() {
        LinearLayout lnAds = (LinearLayout) this.findViewById(R.id.adView);
        if(lnAds!= null){
            lnAds.removeAllViews();
            try {
                if(RemoteConfig.getInstance() != null && RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                    Banner startAppBanner = new Banner(this);
                    RelativeLayout.LayoutParams adParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    startAppBanner.setLayoutParams(adParams);
                    if(lnAds != null){
                        lnAds.addView(startAppBanner);
                    }

                }else{
                    AdView adView = new AdView(this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(getResources().getString(R.string.banner_unit_id));
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    // Start loading the ad in the background.
                    adView.loadAd(adRequest);
                    lnAds.addView(adView);

                    MobileAds.initialize(this,
                            getResources().getString(R.string.app_id));

                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {

                        }

                        @Override
                        public void onRewardedVideoAdOpened() {

                        }

                        @Override
                        public void onRewardedVideoStarted() {

                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            // Loads the next rewarded video as soon as one is closed, so the next
                            // download tap can show it.
                            if (!Utils.getIsHideAds() && RemoteConfig.getInstance() != null
                                    && !RemoteConfig.getInstance().getAdsType().toUpperCase().equals("STARTAPP")) {
                                loadRewardedVideoAd();
                            }
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // The download starts when the reward is granted, not when the ad
                            // closes.
                            onDownLoad();
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {

                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {

                        }

                        @Override
                        public void onRewardedVideoCompleted() {

                        }
                    });
                    loadRewardedVideoAd();
                }
            }catch (Exception e){
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(getResources().getString(R.string.banner_unit_id));

                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
                if(lnAds != null){
                    lnAds.addView(adView);
                }


            }
        }
    }

    /**
     * Requires mRewardedVideoAd, which generateAds creates just before its first call.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getResources().getString(R.string.reward_unit_id),
                new AdRequest.Builder().build());
    }

    /**
     * Updating seekbar progress and timer
     * */
    private Runnable updateSeekBarTime = new Runnable() {
        // Reschedules itself every 100 ms. Polling ends when the shared player is null, or when
        // any exception skips the repost at the end.
        public void run() {
            if(AppController.getInstance().getMediaPlayer() != null ) {
                try {
                    //get current position
                    timeElapsed = (double) AppController.getInstance().getMediaPlayer().getCurrentPosition();
                    if (!isReplay && timeElapsed > (finalTime/3)){
                        isReplay = true;
                    }
                    // A track counts as ended within 1000 ms of its duration. For example, with
                    // finalTime 180000, a position of 179400 is 600 ms away, so the repeat mode
                    // decides what happens next.
                    if (Math.abs(finalTime - timeElapsed) < 1000) {
                        // With no repeat, the index is found before any shuffle. With shuffle on,
                        // the next episode is whatever lands right after that index, and at the
                        // last index nothing more is loaded.
                        if (AppController.getInstance().getRepreatType() == Enumaration.RepreatType.None) {
                            int postion = getEpisodePosition(episodeId);
                            if (mainEpisodesArray != null) {
                                if (AppController.getInstance().isShuffle()) {
                                    Collections.shuffle(mainEpisodesArray);
                                }
                                if (postion >= 0 && postion < mainEpisodesArray.size() - 1) {

                                    Utils.getRandomShowAds();

                                    Episode nextEpisode = mainEpisodesArray.get(postion + 1);
                                    pdLoad = new ProgressDialog(context);
                                    pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    pdLoad.setMessage("Loading episode.........");
                                    pdLoad.setCanceledOnTouchOutside(false);
                                    pdLoad.setIndeterminate(true);
                                    pdLoad.show();
                                    LoadEpisode(nextEpisode.getId(), nextEpisode.getEpisodeName(), nextEpisode.getCategory(), true,false);
                                }
                            }
                        } else if (AppController.getInstance().getRepreatType() == Enumaration.RepreatType.RepeatOne) {
                            // RepeatOne restarts the same player without reloading the episode.
                            AppController.getInstance().getMediaPlayer().start();
                        } else if (AppController.getInstance().getRepreatType() == Enumaration.RepreatType.RepeatAll) {
                            // RepeatAll wraps from the last index back to index 0. Any other
                            // position optionally shuffles and then loads the entry after the
                            // index found before the shuffle.
                            int postion = getEpisodePosition(episodeId);
                            Utils.getRandomShowAds();
                            if (postion == mainEpisodesArray.size() - 1) {
                                Episode nextEpisode = mainEpisodesArray.get(0);
                                pdLoad = new ProgressDialog(context);
                                pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                pdLoad.setMessage("Loading episode.........");
                                pdLoad.setCanceledOnTouchOutside(false);
                                pdLoad.setIndeterminate(true);
                                pdLoad.show();
                                LoadEpisode(nextEpisode.getId(), nextEpisode.getEpisodeName(), nextEpisode.getCategory(), true,false);

                            } else {
                                if (AppController.getInstance().isShuffle()) {
                                    Collections.shuffle(mainEpisodesArray);
                                }
                                Episode nextEpisode = mainEpisodesArray.get(postion + 1);
                                pdLoad = new ProgressDialog(context);
                                pdLoad.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                pdLoad.setMessage("Loading episode.........");
                                pdLoad.setCanceledOnTouchOutside(false);
                                pdLoad.setIndeterminate(true);
                                pdLoad.show();
                                LoadEpisode(nextEpisode.getId(), nextEpisode.getEpisodeName(), nextEpisode.getCategory(), true,false);
                            }
                        }
                    }
                    seekbar.setProgress((int) timeElapsed);

                    //set time remaing
                    double timeRemaining = finalTime - timeElapsed;
                    // Shows remaining time as minutes and leftover seconds. For example, 125000 ms
                    // gives 2 min and 125 − 120 = 5 sec.
                    txtduration.setText(String.format("%d min, %d sec",
                            TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                            TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

                    // Auto-scroll finds the transcript row whose start and end times strictly
                    // contain the position. When that row changes, the new row is highlighted and
                    // the old one's colour is cleared. The list scrolls only for row indexes above
                    // 1.
                    if (userConfig != null && userConfig.isAutoScroll() && episoderowlistview != null) {
                        for (EpisodeRow e : episodeRowArrayList) {
                            if (timeElapsed > e.getStartTime() && timeElapsed < e.getEndTime()) {
                                if (currentposition != e.getIndex()) {

                                    oldposition = currentposition;

                                    currentposition = e.getIndex();


                                    if (currentposition > 1) {
                                        episoderowlistview.setSelection(currentposition);
                                    }

                                    getViewColorByPosition(currentposition, episoderowlistview)
                                            .setBackgroundColor(Color.parseColor("#d3dae0"));

                                    getViewColorByPosition(oldposition, episoderowlistview)
                                            .setBackgroundColor(0);

                                }
                            }
                        }
                    }

                    //repeat yourself that again in 100 miliseconds
                    durationHandler.postDelayed(this, 100);

                } catch (Exception e) {
                }

            }
        }

    };
    /**
     * Indexes of the previously and currently highlighted transcript rows, both starting at 0.
     */
    int oldposition = 0;
    int currentposition = 0;
    /**
     * Static so a queued message does not keep the activity alive. It changes the icon through the
     * static btnPlay: arg1 0 shows play, 1 shows pause, and other values are ignored.
     */
    public static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int flag = msg.arg1;
            switch (flag) {
                case 0:
                    btnPlay.setImageResource(R.drawable.play);
                    break;
                case 1:
                    btnPlay.setImageResource(R.drawable.pause);
                    break;
            }
        }
    }
    /**
     * Removes any pending updateSeekBarTime post, so no more polling is queued until the next
     * post.
     */
    private void stopSeekbarUpdate(){
        try {
            if(durationHandler != null) {
                durationHandler.removeCallbacks(updateSeekBarTime);
            }
        }
        catch (Exception e){

        }
    }
    /**
     * Rows on screen are returned as the real child views. For example, with first visible 10 and
     * 6 children, position 12 is child 2. Positions off screen get a new, unattached view from the
     * adapter.
     */
    public View getViewColorByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {

            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

}
